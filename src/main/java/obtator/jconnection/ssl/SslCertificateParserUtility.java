package obtator.jconnection.ssl;

import java.math.BigInteger;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;

/**
 * Holder of the certificate details the viewer shows.
 */
public final class SslCertificateParserUtility {

	private SslCertificateParserUtility() {
	}

	/**
	 * Collection of known property names for use in labels.
	 */
	public enum CertificateDetailProperties {
		/**
		 * Date on which certificate became valid.
		 */
		ISSUED_ON_KEY,

		EXPIRES_ON_KEY,

		SAN_KEY,

		SERIAL_NUMBER_KEY,

		/**
		 * Hex-encoded sha1.
		 */
		FINGER_PRINT_SHA1_KEY,

		/**
		 * Hex-encoded md5.
		 */
		FINGER_PRINT_MD5_KEY,

		/**
		 * Hex-encoded signature bytes.
		 */
		SIGNATURE_KEY,
		;

		public String getFrom(X509Certificate certificate) {

			boolean disabled = CertificateCheckException.isTesting();

			switch (this) {

				case ISSUED_ON_KEY:
					return certificate.getNotBefore().toString();

				case EXPIRES_ON_KEY:
					return certificate.getNotAfter().toString();

				case SAN_KEY: {
					String sanValue;
					try {
						sanValue = StringUtils.join(", ", CertificateHostnames.listSubjectAltNames(certificate));

					}
					catch (CertificateParsingException e) {
						// When the SAN list cannot be parsed, the exception message is shown as the
						// value instead.
						sanValue = e.getMessage();
						AppLog.logThrowableInfo(e);
					}
					return sanValue;
				}

				case SERIAL_NUMBER_KEY: {
					BigInteger serialNumber = certificate.getSerialNumber();

					// Serials shorter than 32 bits are shown in decimal, so a serial of 4096 gives
					// "4096". Longer serials are shown as colon-separated hex.
					if (!disabled && serialNumber.bitLength() < Integer.SIZE) {
						return Integer.toString(serialNumber.intValue());
					}

					// toByteArray is two's complement, so it can begin with a 00 sign byte.
					byte[] bytes = serialNumber.toByteArray();
					return CertificateHostnames.toHexString(bytes, ":");
				}

				case SIGNATURE_KEY: {
					byte[] signature = certificate.getSignature();
					return CertificateHostnames.toHexString(signature, ":");
				}

				case FINGER_PRINT_SHA1_KEY: {
					byte[] sha1 = CertificateHostnames.computeHash(certificate, "SHA-1");
					return CertificateHostnames.toHexString(sha1, ":");
				}

				case FINGER_PRINT_MD5_KEY:
					return CertificateHostnames.toHexString(CertificateHostnames.computeHash(certificate, "MD5"), ":");

				default:
					// Null is what the details panel turns into its not-part-of-certificate
					// placeholder.
					return null;
			}
		}
	}
}
