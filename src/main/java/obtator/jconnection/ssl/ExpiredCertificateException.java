package obtator.jconnection.ssl;

import java.security.cert.X509Certificate;

/**
 * The certificate is outside its validity dates.
 */
public class ExpiredCertificateException extends CertificateCheckException {

	public ExpiredCertificateException(final String message, final X509Certificate[] certs, final String host) {
		super(message, certs, host);
	}
}
