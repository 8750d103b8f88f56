package obtator.jconnection.ssl;

import java.security.cert.CertificateException;

/**
 * The certificate prompt stayed open too long; the connection is dropped and tried again.
 */
public class SslAbortException extends CertificateException {

	public SslAbortException(final String message) {
		super(message);
	}
}
