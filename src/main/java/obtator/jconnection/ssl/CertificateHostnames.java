/*
 * Reads host names and hashes from X.509 certificates and tests a host name against them.
 * getHostnames gathers the DNS and IP subject alternative names and the subject's common names
 * into one set. matchesHostname turns each entry into a case-insensitive regex with toHostPattern
 * and PatternBuilder and tests it against the whole host name. Distinguished names are parsed with
 * LdapName into a map from attribute type to value.
 */
package obtator.jconnection.ssl;

import java.security.MessageDigest;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import obtator.jutils.StringUtils;
import obtator.jutils.AppLog;

public class CertificateHostnames {
	
	/** 
	 * Attribute type of the Common Name
	 */
	public static final String CN = "CN";
	public static final String ORGANIZATION = "O";
	public static final String ORGANIZATIONAL_UNIT = "OU";
		
	/**
	 * These are X.509 GeneralName tags: 2 is dNSName and 7 is iPAddress, and
	 * getSubjectAlternativeNames reports both as Strings.
	 */
	private static final int SAN_DNS_TYPE = 2;	
	private static final int SAN_IP_TYPE = 7;

	private CertificateHostnames() {
		// Static only
	}

	/**
	 * Converts a byte array to a readable hex string 
	 */
	public static String toHexString(final byte[] bytes, final String separator) {
		final StringBuilder sb = new StringBuilder();
		if (bytes != null) {
			int i = 0;
			for (final byte b : bytes) {
				// The separator goes before every byte except the first, so {0x0A, 0xFF} with ":"
				// gives "0A:FF"; null or empty input gives an empty string.
				if (i++ >= 1) {
					sb.append(separator);
				}
				sb.append(String.format("%02X", b & 0xFF));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Computes hash of certificate's encoded bytes
	 * using given algorithm.
	 */
	public static byte[] computeHash(final X509Certificate cert, final String algorithm) {
		if (cert != null) {
			// A null certificate, an unknown algorithm name or an encoding failure all yield null;
			// only the exception cases are logged.
			try {
				final MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
				return messageDigest.digest(cert.getEncoded());
			} catch (final Exception e) {
				AppLog.logInfo("There was a problem calculating the hash of the certificate: " + e.toString());
				return null;
			}
		}
		return null;
	}
	
    public static ValueExtractor<String, String> parseDistinguishedName(final Principal principal) throws InvalidNameException {
        final Map<String, String> fields = new HashMap<String, String>();
        // A null principal or name yields an empty map; a malformed name makes LdapName throw
        // InvalidNameException to the caller.
        final String name = principal == null ? null : principal.getName();
        if (name != null) {
            final LdapName ldapDN = new LdapName(name);
            for (final Rdn rdn : ldapDN.getRdns()) {
            	// When an attribute type repeats, the later RDN in getRdns order overwrites the
            	// earlier one, so one value per type survives.
            	fields.put(rdn.getType(), rdn.getValue().toString());
            }
        }
        return new DistinguishedNameMap(fields);
    }
    	
	public static ValueExtractor<SslCertificateParserUtility.CertificateDetailProperties, String> getDistinguishedNameDetails(final X509Certificate certificate) {
		return new CertificateDetailFunction(certificate);
	}
	
    /**
     * Retrieves the set of hosts that the certificate is valid for.
     *
     * @param cert The certificate.
     * @return The array of domains.
     */
    public static String[] getHostnames(final java.security.cert.Certificate cert) {
        // The set drops names that appear both as a SAN and as a common name; the order of the
        // returned array is unspecified.
        final Set<String> hosts = new HashSet();
        if (cert instanceof X509Certificate) {
        	final X509Certificate certificate = (X509Certificate) cert;
	        // The two lookups are guarded separately, so an unparsable SAN extension still lets
	        // the common name be used and vice versa; a non-X509 certificate yields an empty
	        // array.
	        try {
	            hosts.addAll(getSubjectAltNames(certificate));
	        } catch (final java.security.cert.CertificateParsingException certificateParsingException) {
	            AppLog.logError("Certificate has an invalid SAN", certificateParsingException);
	        }
	        try {
	            hosts.addAll(getCommonNames(certificate));
	        } catch (final javax.naming.InvalidNameException invalidNameException) {
	            AppLog.logError("Certificate has an invalid distinguished name", invalidNameException);
	        }        	
        }
        return hosts.toArray(new String[hosts.size()]);
    }
    
    /**
     * List the subject alternative names for the given certificate.
     */
    private static List<String> getSubjectAltNames(final X509Certificate cert) throws java.security.cert.CertificateParsingException {
        final List<String> sans = new ArrayList<>();
        final Collection<List<?>> subjectAltNames = cert.getSubjectAlternativeNames();
        if (subjectAltNames == null) return sans;

        for (final List<?> item: subjectAltNames) {
            // Each entry is a list of type tag then value; shorter entries and values that are not
            // Strings are skipped.
            if (item.size() < 2) continue;

            final Object type = item.get(0);
            final Object value = item.get(1);

            if (!(type instanceof Integer && value instanceof String)) {
                continue;
            }

            final int itype = (int) type;

            if (itype == SAN_DNS_TYPE || itype == SAN_IP_TYPE) {
            	sans.add(value.toString());
            }
        }

        return sans;
    }
    
    private static List<String> getCommonNames(final X509Certificate cert) throws InvalidNameException {
    	final List<String> result = new ArrayList<>();
        // The subject's map is queried with the key CN; a subject without a CN gives null and so
        // an empty list.
        final String comName = (String)parseDistinguishedName(cert.getSubjectX500Principal()).apply(CN);
        if (comName != null) {
        	// A CN holding commas becomes several trimmed names, e.g. "a.test, b.test" gives
        	// "a.test" and "b.test".
        	final String[] parts = comName.split(",");
        	for (String part : parts) {
        		result.add(part.trim());
        	}
        }
        return result;
    }
    
    /**
     * Tests whether the given hostname matches the certificate in any way.
     */
    public static boolean matchesHostname(final Certificate cert, final String hostname) {
        if (cert != null && hostname != null) {
            // Stops at the first matching entry; a null certificate or host name is never a match.
            for (final String pattern : getHostnames(cert)) {
                if (hostnameMatches(pattern, hostname)) return true;
            }
        }
        return false;
    }
	
   /**
     * Convenience method that accepts all certificates for hostname.
     */
    public static boolean acceptAll(final Certificate cert) {
        return true;
    }

    private static boolean hostnameMatches(final String pattern, final String hostname) {
        // A blank pattern or host name counts as no match.
        if (StringUtils.hasText(pattern) && StringUtils.hasText(hostname)) {
            // matches() requires the entire host name to fit the pattern, not just a substring.
            return toHostPattern(pattern).matcher(hostname).matches();
        } else {
            return false;
        }
    }

    private static Pattern toHostPattern(final String hostname) {
    	final PatternBuilder result = new PatternBuilder();
    	for (final char ch : hostname.toCharArray()) {
    		switch (ch) {
    			case '?':
    				result.appendLiteral("[^.]");
    				break;
    			case '*':
    				result.appendLiteral("[^.]*");
    				break;
    			default:
    				result.appendQuotedChar(ch);
    				break;
    		}
    	}
        return Pattern.compile(result.toString(), Pattern.CASE_INSENSITIVE);
    }

    /**
     * Package access to the subject alternative names of a certificate.
     */
    static List<String> listSubjectAltNames(final X509Certificate cert) throws CertificateParsingException {
        // Gives the same SAN list that getHostnames uses, without the common names or the set's
        // deduplication.
        return getSubjectAltNames(cert);
    }
	
}
