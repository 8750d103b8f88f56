package obtator.jconnection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import obtator.jconnection.ssl.Flags;
import obtator.jconnection.ssl.UntrustedConnectionDialog;

/**
 * TLS on this machine with a self-signed certificate: the untrusted-connection dialog asks the
 * user; accepting connects (and later connections in the process do not ask again), cancelling
 * refuses the connection as a recoverable rejection.
 */
class TlsConnectTest {

	private static SSLContext serverContext(String commonName, X509Certificate[] certificate) throws Exception {
		File dir = Files.createTempDirectory("tls").toFile();
		File store = new File(dir, "server.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + commonName, "-validity",
				"2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit", "-keypass",
				"changeit").start();
		assertEquals(0, keytool.waitFor());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keyStore.load(in, "changeit".toCharArray());
		}
		certificate[0] = (X509Certificate) keyStore.getCertificate("server");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** Accepts TLS connections until the socket closes; counts the handshakes that completed. */
	private static Thread serve(SSLServerSocket server, AtomicInteger handshakes) {
		Thread thread = new Thread(() -> {
			while (!server.isClosed()) {
				try (SSLSocket peer = (SSLSocket) server.accept()) {
					peer.startHandshake();
					handshakes.incrementAndGet();
					peer.getInputStream().read();
				} catch (Exception e) {
					// refused by the client, or the test ended
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** Presses the dialog's first (accept) or second (cancel) button once it shows. */
	private static void answerDialog(boolean accept) {
		Thread thread = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window window : Window.getWindows()) {
					if (window instanceof UntrustedConnectionDialog && window.isShowing()) {
						List<JButton> buttons = new ArrayList<>();
						collectButtons(window, buttons);
						JButton button = buttons.get(accept ? 0 : 1);
						SwingUtilities.invokeLater(button::doClick);
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private static void collectButtons(Container container, List<JButton> buttons) {
		for (Component component : container.getComponents()) {
			if (component instanceof JButton) {
				buttons.add((JButton) component);
			} else if (component instanceof Container) {
				collectButtons((Container) component, buttons);
			}
		}
	}

	private static SocketLayerTest.Probe probe(SSLServerSocket server) {
		Endpoint endpoint = new Endpoint("127.0.0.1", server.getLocalPort());
		endpoint.setSsl(true);
		return new SocketLayerTest.Probe(endpoint);
	}

	@Test
	void acceptingTheCertificateConnectsAndIsRemembered() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display");
		X509Certificate[] certificate = new X509Certificate[1];
		SSLContext context = serverContext("accepted.invalid", certificate);
		AtomicInteger handshakes = new AtomicInteger();
		try (SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 2,
				InetAddress.getLoopbackAddress())) {
			serve(server, handshakes);
			answerDialog(true);
			SocketLayerTest.Probe first = probe(server);
			first.startLogin(0);
			assertTrue(first.getSessionSocket().getSocket() instanceof SSLSocket);
			first.stop(false);

			// the accepted certificate is remembered: no dialog the second time
			SocketLayerTest.Probe second = probe(server);
			second.startLogin(0);
			assertTrue(second.isConnected());
			for (int i = 0; i < 20 && second.getPeerCertificate() == null; i++) {
				Thread.sleep(100);
			}
			assertEquals(certificate[0], second.getPeerCertificate());
			second.stop(false);
		}
	}

	@Test
	void cancellingTheDialogRefusesTheConnection() throws Exception {
		X509Certificate[] certificate = new X509Certificate[1];
		SSLContext context = serverContext("rejected.invalid", certificate);
		AtomicInteger handshakes = new AtomicInteger();
		try (SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 1,
				InetAddress.getLoopbackAddress())) {
			serve(server, handshakes);
			// without a display the dialog cannot open, which also counts as not accepted
			answerDialog(false);
			SocketLayerTest.Probe probe = probe(server);
			Exception failure = assertThrows(Exception.class, () -> probe.startLogin(0));
			assertTrue(Flags.isRecoverable(failure), String.valueOf(failure));
			assertFalse(probe.isConnected());
			assertEquals(0, handshakes.get());
		}
	}
}
