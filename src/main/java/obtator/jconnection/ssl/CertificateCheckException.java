/*
 * Reports a failed certificate check for a host, keeping the host and the first certificate of the
 * rejected chain. Static helpers classify an exception by the causes StringUtils.findCause finds
 * in it. A static testing flag, read across these packages, switches their code paths.
 */
package obtator.jconnection.ssl;

import java.net.SocketException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import obtator.jutils.StringUtils;

public class CertificateCheckException extends CertificateException {
	private String host;

	private X509Certificate certificate;

	public String getHost() {
		return host;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public CertificateCheckException(final String message, final Throwable cause,
			final X509Certificate[] certs, final String host) {
		super(message, cause);
		setCertificate(certs);
		this.host = host;
	}

	public CertificateCheckException(final String message, final X509Certificate[] certs, final String host) {
		super(message);
		setCertificate(certs);
		this.host = host;
	}

	// Keeps the first (leaf) certificate of the chain
	private void setCertificate(final X509Certificate[] certs) {
		boolean testing = isTesting();
		if (testing || certs != null) {
			if (certs.length >= 1) {
				this.certificate = certs[0];
			}
		}
	}

	/**
	 * In normal mode a SocketException cause, or else an SslAbortException cause, means a
	 * connection error; in testing mode only SocketException is looked for.
	 */
	public static boolean isConnectionError(final Exception e) {
		boolean testing = isTesting();
		Throwable cause = StringUtils.findCause(e, SocketException.class);
		if (!testing) {
			if (cause != null) {
				return true;
			}
			cause = StringUtils.findCause(e, SslAbortException.class);
		}
		return cause != null;
	}

	public static boolean isRecoverable(final Exception e) {
		Throwable rejection = StringUtils.findCause(e,
				UserRejectedCertificateException.class);
		if (rejection != null) {
			return true;
		}
		return false;
	}

	public static void setTesting(boolean t) {
		testing = t;
	}

	private static boolean testing = false;
	static {
		if (!isProduction()) {
			setTesting(true);
		}
	}

	public static boolean isTesting() {
		return testing;
	}

	public static boolean isProduction() {
		return !isTesting();
	}
}
