package obtator.jconnection.ssl;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

/**
 * Values to represent time-based X509 validity.
 */
public enum SslCertificateValidity {
    /**
     * Certificate is presently valid with respect to date checks.
     */
    OK,
    /**
     * The certificate's validity days haven't started.
     */
    NOT_YET_VALID,
    /**
     * Presently later than the certificate's last date.
     */
    EXPIRED,
    ;

    /**
     * Validity is evaluated only by dates, against the current time.
     */
    static public SslCertificateValidity evaluateValidity(X509Certificate certificate) {

        boolean enabled = CertificateCheckException.isProduction();
        // In production, a null certificate is reported as NOT_YET_VALID rather than being
        // checked.
        if (enabled && certificate == null) {
            return NOT_YET_VALID;
        }
        try {
            certificate.checkValidity();
            return OK;

        }
        catch (CertificateExpiredException e) {
            return EXPIRED;

        }
        catch (CertificateNotYetValidException e) {
            return NOT_YET_VALID;
        }
    }
}
