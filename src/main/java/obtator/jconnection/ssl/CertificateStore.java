/*
 * Remembers certificates by alias, plus a set of certificates the user accepted, and answers
 * whether a presented certificate is known. setAlias picks the alias that later putCertificate and
 * isKnown calls use, so it must be set before them.
 */
package obtator.jconnection.ssl;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;

public class CertificateStore {

	private final HashMap<String, X509Certificate> certificatesByAlias = new HashMap<String, X509Certificate>();
	private final HashSet<X509Certificate> trustedCertificates = new HashSet<X509Certificate>();

	private String alias = null;

	public void setAlias(final String alias) {
		this.alias = alias;
	}

	/**
	 * Outside testing mode a null alias gives false; otherwise the certificate stored under the
	 * alias must equal the given one, so an alias with nothing stored gives false.
	 */
	public boolean matchesCertificate(final String aliasCandidate,
			final X509Certificate givenCertificate) {
		boolean testing = CertificateCheckException.isTesting();
		Object candidate = aliasCandidate;
		if (!testing) {
			if (candidate == null)
				return false;
		}
		candidate = this.certificatesByAlias.get(aliasCandidate);
		X509Certificate storedCertificate = (X509Certificate) candidate;
		if (storedCertificate == null)
			return false;
		return storedCertificate.equals(givenCertificate);
	}

	/**
	 * Stores only in production mode and only non-null certificates, replacing any earlier one for
	 * the alias; with no alias set, the certificate goes under HashMap's null key.
	 */
	public void putCertificate(X509Certificate certificate) {
		if (CertificateCheckException.isProduction() && certificate != null) {
			this.certificatesByAlias.put(this.alias, certificate);
		}
	}

	public boolean isTrusted(X509Certificate certificate) {
		return trustedCertificates.contains(certificate);
	}

	public void addTrusted(X509Certificate certificate) {
		if (certificate != null) {
			trustedCertificates.add(certificate);
		}
	}

	/**
	 * True for the certificate stored for the current alias or one the user accepted.
	 */
	public boolean isKnown(X509Certificate certificate) {
		return matchesCertificate(this.alias, certificate) || isTrusted(certificate);
	}
}
