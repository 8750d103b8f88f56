/*
 * Wraps one certificate so that its detail fields can be looked up by passing a property constant,
 * whose getFrom reads the value from that certificate.
 */
package obtator.jconnection.ssl;

import java.security.cert.X509Certificate;

/**
 * {@link ValueExtractor} that extracts String fields from an X509Certificate.
 */
final class CertificateDetailFunction implements ValueExtractor<SslCertificateParserUtility.CertificateDetailProperties, String> {
    final X509Certificate certificate;

    CertificateDetailFunction(final X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public String apply(final Object property) {
        // Any other key, including null, yields null instead of a ClassCastException.
        if (!(property instanceof SslCertificateParserUtility.CertificateDetailProperties)) {
            return null;
        }
        return ((SslCertificateParserUtility.CertificateDetailProperties) property).getFrom(certificate);
    }
}
