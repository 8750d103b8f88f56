package obtator.jconnection.ssl;

import java.security.cert.X509Certificate;

/**
 * The certificate chain is not trusted by the default trust managers.
 */
public class UntrustedCertificateException extends CertificateCheckException {

	public UntrustedCertificateException(final String message, final X509Certificate[] certs, final String host) {
		super(message, certs, host);
	}
}
