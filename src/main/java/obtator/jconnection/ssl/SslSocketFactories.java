package obtator.jconnection.ssl;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.welcome.SplashScreen;
import obtator.feature.welcome.WelcomeDialogs;

/**
 * Factory for SSL socket factories that check the server certificate and the host name.
 */
public class SslSocketFactories {

    private static final Logger LOG = LogManager.getLogger(SslSocketFactories.class);

    private static final CertificateStore TRUST_STORE = new CertificateStore();
    
    public static CertificateStore getTrustStore() {
		return TRUST_STORE;
	}

	private SslSocketFactories() {
        // Static-only use
    }

    public static SocketFactory createSocketFactory(final String host, final boolean strictHostname) throws IOException {
        try {
            final X509TrustManager tm = new HostCheckingTrustManager(host, strictHostname);
            final SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[]{tm}, null);
            return ctx.getSocketFactory();
        } catch (final Exception e) {
            throw new IOException("Unable to initialize SSL Factory", e);
        }
    }
       
    /**
     * Display a pop-up window asking the user whether the certificate should
     * be accepted even though it is not trusted.
     * @returns true if the certificate should still be accepted/trusted
     * @throws SslAbortException if the user accepted the certificate only after
     * more than 30 seconds, so the SSL socket open attempt is stopped
     */
    private static boolean askUserToAccept(final CertificateCheckException mismatches) throws SslAbortException {
    	
		final SplashScreen welcomeWindow = WelcomeDialogs.getInstance();
		if (welcomeWindow != null) welcomeWindow.setCountdownEnabled(true);

    	final AtomicBoolean accept = new AtomicBoolean();
    	final Runnable runnable = new PromptRunnable(mismatches, accept);
    	final long startTime = System.currentTimeMillis();
    	
        if (SwingUtilities.isEventDispatchThread()) {
        	runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (final Exception e) {
                LOG.error("Exception during invokeAndWait", e);
            }
        }

		final SplashScreen topWindow = WelcomeDialogs.getInstance();
		if (topWindow != null) topWindow.setCountdownEnabled(false);

		boolean result = accept.get();
		
		if (result) {
	    	long elapsed = System.currentTimeMillis() - startTime;
	    	if (elapsed > 30000) {
			    final String message = "SSL Socket was open for " + elapsed/1000 + " second(s) during security exception window, aborting connection due to timeout";
			    LOG.info(message);
			    throw new SslAbortException(message);
	    	}
		}
		
        return result;
    }
    
    /**
     * Checks the certificate chain with the JDK default X509TrustManager.
     *
     * @param certs The certificate chain to use.
     * @throws CertificateException The chain is not trusted or the default trust managers are unavailable
     */
    private static void verifyWithDefaultTrustManagers(final X509Certificate[] certs, final String authType) throws CertificateException {
    	try {
	        final TrustManagerFactory defaultFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	        defaultFactory.init((KeyStore) null);
	        final TrustManager[] trustManagers = defaultFactory.getTrustManagers();
	        if (trustManagers != null) for (TrustManager manager : trustManagers) {
	            if (manager instanceof X509TrustManager) {
	            	((X509TrustManager) manager).checkServerTrusted(certs, authType);
	            	return;
	            }
	        } else throw new CertificateException("Missing trust manager");
    	} catch (final KeyStoreException e) {
    		throw new CertificateException("SSL KeyStore invalid", e);
    	} catch (final NoSuchAlgorithmException e) {
    		throw new CertificateException("SSL server trust problem", e);
    	}        
    }

    static Logger getLogger() {
        return LOG;
    }

    static void checkDefaultTrust(final X509Certificate[] certs, final String authType) throws CertificateException {
        verifyWithDefaultTrustManagers(certs, authType);
    }

    static boolean isUserAccepted(final CertificateCheckException mismatches) throws SslAbortException {
        return askUserToAccept(mismatches);
    }
    
}
