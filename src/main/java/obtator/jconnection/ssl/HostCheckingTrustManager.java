package obtator.jconnection.ssl;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Checks server certificates with the JDK default trust managers, their validity
 * and the host name, and asks the user about certificates that fail these checks.
 */

final class HostCheckingTrustManager implements X509TrustManager {
    final String host;
    final boolean strictHostname;

    HostCheckingTrustManager(final String host, final boolean strictHostname) {
        this.host = host;
        this.strictHostname = strictHostname;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        // Client certificates are not checked
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
    	
    	SslSocketFactories.getTrustStore().setAlias(host);

    	final X509Certificate certificate = chain[0];
    	
		if (SslSocketFactories.getTrustStore().isKnown(certificate)) {
			SslSocketFactories.getLogger().info("Using previously accepted certificate.");
			return;
		}
		
		final CertificateCheckException mismatches;
		try {
			try {
	        	SslSocketFactories.checkDefaultTrust(chain, authType);
	        } catch (final CertificateException certificateException) {
	        	final UntrustedCertificateException untrustedCertificateException = new UntrustedCertificateException(certificateException.getMessage(), chain, host);
	        	untrustedCertificateException.initCause(certificateException);
	        	throw untrustedCertificateException;
	        }
	        
	        try {
				certificate.checkValidity();
			} catch (final CertificateException certificateException) {
	        	final ExpiredCertificateException expiredCertificateException = new ExpiredCertificateException(certificateException.getMessage(), chain, host);
	        	expiredCertificateException.initCause(certificateException);
	        	throw expiredCertificateException;
			}
	        
	    	if (!CertificateHostnames.matchesHostname((Certificate) certificate, host)) {
	            throw new HostnameMismatchException("The hostname '" + host + "' does not match the certificate", chain, host);        		
	    	}		
	    	
	    	// Remember the certificate so later connections skip the checks
	    	SslSocketFactories.getTrustStore().putCertificate(certificate);
	    	return;
		} catch (final CertificateCheckException failure) {
			mismatches = failure;
		}
        
    	// A failed check can still be accepted by the user unless the host name is strict
    	if (strictHostname || !SslSocketFactories.isUserAccepted(mismatches)) {
    		throw new UserRejectedCertificateException();
    	}
    }    
}
