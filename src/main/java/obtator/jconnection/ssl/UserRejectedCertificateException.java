package obtator.jconnection.ssl;

import java.security.cert.CertificateException;

/**
 * The user did not accept a certificate that failed the checks.
 */
public class UserRejectedCertificateException extends CertificateException {

	public UserRejectedCertificateException() {
		super("The user rejected the server certificate");
	}
}
