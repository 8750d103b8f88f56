/*
 * Builds a table indexed by SslCertificateValidity ordinal, in which NOT_YET_VALID maps to 1,
 * EXPIRED maps to 2 and every other constant maps to 0.
 */
package obtator.jauthentication;

import obtator.jconnection.ssl.SslCertificateValidity;

// Maps certificate validity values to switch case indexes.
class CipherStatusMap {
    static final int[] sslValidityIndex = new int[SslCertificateValidity.values().length];

    static {
        // NoSuchFieldError is swallowed so that initialization still completes if the enum in use
        // lacks this constant.
        try {
            sslValidityIndex[SslCertificateValidity.NOT_YET_VALID.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            sslValidityIndex[SslCertificateValidity.EXPIRED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
