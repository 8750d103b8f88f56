/*
 * Models the outcome of a cipher setup as shared constants plus per-validity results, and holds
 * one static flag that turns checking on or off. Only SuccessResult overrides isAuthenticated, so
 * isSuccess is true only for SUCCESS. FAILED and PENDING are plain instances told apart by
 * identity. The flag is read through several aliases: isVerifying, isTraceEnabled and isEnforced
 * report it cleared, isDebugEnabled and isBypassed report it set, and setEnforced stores its
 * inverse.
 */
package obtator.jauthentication.crypt;

import obtator.jconnection.ssl.SslCertificateValidity;

public class CipherInitResult {
    
    /**
     * Shared process-wide; EncryptedMessage reads it through isSkipChecks when it builds a
     * message.
     */
    private static boolean skipChecks;

    
    public static final CipherInitResult SUCCESS = new SuccessResult();

    static {
        setSkipChecks(false);
    }
    
    public static final CipherInitResult FAILED = new CipherInitResult();

    public static final CipherInitResult PENDING = new CipherInitResult();
    
    public boolean isAuthenticated() {
        return false;
    }
    
    public SslCertificateValidity getValidity() { 
        return SslCertificateValidity.OK; 
    }
    
    /**
     * Wraps the given validity in a result that is never authenticated; a null validity is stored
     * and returned as it is.
     */
    public static CipherInitResult of(SslCertificateValidity acceptable) {
        return new CertificateValidityResult(acceptable);
    }

    public static CipherInitResult fromValidity(SslCertificateValidity validity) {
        return of(validity);
    }

    public boolean isSuccess() {
        return isAuthenticated();
    }

    @Override
    public String toString() {
        // When verifying, the text is Object.toString() followed by "success" for SUCCESS or
        // "failed" for any other instance, so PENDING also reads as failed. With checks skipped,
        // only Object.toString() is returned.
        boolean isVer = isVerifying();
        StringBuilder sb = new StringBuilder();
        String string = super.toString();
        if (isVer) {
            sb = sb.append(string);
            string = this == SUCCESS ? "success" : "failed";
        }
        return sb.append(string).toString();
    }
    
    public static void setSkipChecks(boolean skipChecks) {
        CipherInitResult.skipChecks = skipChecks;
    }
    
    public static boolean isSkipChecks() {
        return skipChecks;
    }
    
    public static boolean isVerifying() {
        return !isSkipChecks();
    }

    public static boolean isTraceEnabled() {
        return isVerifying();
    }

    public static boolean isDebugEnabled() {
        return isSkipChecks();
    }

    public static boolean isBypassed() {
        return isSkipChecks();
    }

    public static boolean isEnforced() {
        return isVerifying();
    }

    public static void setEnforced(boolean enforced) {
        setSkipChecks(!enforced);
    }

    static class SuccessResult extends CipherInitResult {
        @Override
        public boolean isAuthenticated() {
            return true;
        }
    }

    static class CertificateValidityResult extends CipherInitResult {
        private final SslCertificateValidity validity;

        CertificateValidityResult(SslCertificateValidity validity) {
            this.validity = validity;
        }

        @Override
        public SslCertificateValidity getValidity() {
            return validity;
        }
    }
    
}
