package obtator.jconnection.ssl;

import java.security.cert.X509Certificate;

/**
 * The certificate does not name the host that was connected to.
 */
public class HostnameMismatchException extends CertificateCheckException {

	public HostnameMismatchException(final String message, final X509Certificate[] certs, final String host) {
		super(message, certs, host);
	}
}
