package obtator.jconnection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import obtator.jconnection.ssl.CertificateCheckException;
import obtator.jconnection.ssl.UntrustedConnectionDialog;

/**
 * TLS on this machine with a self-signed certificate: the untrusted-connection dialog asks the
 * user; accepting connects (and later connections in the process do not ask again), cancelling
 * refuses the connection as a recoverable rejection, as does the dialog's time-out when nobody
 * answers; "View certificate" shows the server certificate's fields over the dialog.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class TlsConnectTest {

	/** A TLS server on this machine with a new self-signed certificate, accepting (see serve). */
	private static SSLServerSocket server(String commonName, X509Certificate[] certificate, AtomicInteger handshakes)
			throws Exception {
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
		SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 2,
				InetAddress.getLoopbackAddress());
		serve(server, handshakes);
		return server;
	}

	/** Accepts TLS connections until the socket closes; counts the handshakes that completed. */
	private static void serve(SSLServerSocket server, AtomicInteger handshakes) {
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
	}

	/** Runs the action on the event thread once a window the test accepts shows (waits up to 10 s). */
	private static void whenShowing(Predicate<Window> test, Consumer<Window> action) {
		Thread thread = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && test.test(window)) {
						SwingUtilities.invokeLater(() -> action.accept(window));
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

	/** Presses the dialog's first (accept) or second (cancel) button once it shows. */
	private static void answerDialog(boolean accept) {
		whenShowing(w -> w instanceof UntrustedConnectionDialog,
				w -> collect(w, JButton.class, new ArrayList<>()).get(accept ? 0 : 1).doClick());
	}

	private static <T extends Component> List<T> collect(Container container, Class<T> type, List<T> found) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			} else if (component instanceof Container) {
				collect((Container) component, type, found);
			}
		}
		return found;
	}

	private static SocketLayerTest.Probe probe(SSLServerSocket server) {
		Endpoint endpoint = new Endpoint("127.0.0.1", server.getLocalPort());
		endpoint.setSsl(true);
		return new SocketLayerTest.Probe(endpoint, null);
	}

	/** Connecting fails as a recoverable rejection, without a completed handshake. */
	private static void assertRefused(SSLServerSocket server, AtomicInteger handshakes) {
		SocketLayerTest.Probe probe = probe(server);
		Exception failure = assertThrows(Exception.class, () -> probe.startLogin(0));
		assertTrue(CertificateCheckException.isRecoverable(failure), String.valueOf(failure));
		assertFalse(probe.isConnected());
		assertEquals(0, handshakes.get());
	}

	@Test
	void acceptingTheCertificateConnectsAndIsRemembered() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display");
		X509Certificate[] certificate = new X509Certificate[1];
		try (SSLServerSocket server = server("accepted.invalid", certificate, new AtomicInteger())) {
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

	/** A TLS port that accepts but never answers the handshake: the login gives up after the connect timeout. */
	@Test
	void aSilentTlsPeerTimesOut() throws Exception {
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Endpoint endpoint = new Endpoint("127.0.0.1", silent.getLocalPort());
			endpoint.setSsl(true);
			SocketLayerTest.Probe probe = new SocketLayerTest.Probe(endpoint, null) {
				@Override
				protected int getTimeout() {
					return 1000;
				}
			};
			assertTimeoutPreemptively(Duration.ofSeconds(10),
					() -> assertThrows(SocketTimeoutException.class, () -> probe.startLogin(0)));
			assertFalse(probe.isConnected());
		}
	}

	@Test
	void cancellingTheDialogRefusesTheConnection() throws Exception {
		AtomicInteger handshakes = new AtomicInteger();
		try (SSLServerSocket server = server("rejected.invalid", new X509Certificate[1], handshakes)) {
			// without a display the dialog cannot open, which also counts as not accepted
			answerDialog(false);
			assertRefused(server, handshakes);
		}
	}

	@Test
	void viewingTheCertificateShowsItsFields() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display");
		X509Certificate[] certificate = new X509Certificate[1];
		AtomicInteger handshakes = new AtomicInteger();
		List<String> shown = new CopyOnWriteArrayList<>();
		try (SSLServerSocket server = server("viewed.invalid", certificate, handshakes)) {
			// the "View certificate" link, then the details over the dialog: read, OK, then cancel
			whenShowing(w -> w instanceof UntrustedConnectionDialog, w -> {
				JTextPane link = collect(w, JTextPane.class, new ArrayList<>()).get(0);
				link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
			});
			whenShowing(w -> w.getOwner() instanceof UntrustedConnectionDialog, w -> {
				collect(w, JLabel.class, new ArrayList<>()).forEach(label -> shown.add(label.getText()));
				collect(w, JButton.class, new ArrayList<>()).get(0).doClick();
				answerDialog(false);
			});
			assertRefused(server, handshakes);
		}
		String sha1 = HexFormat.ofDelimiter(":").withUpperCase()
				.formatHex(MessageDigest.getInstance("SHA-1").digest(certificate[0].getEncoded()));
		for (String field : new String[] {"viewed.invalid", certificate[0].getNotAfter().toString(), sha1}) {
			assertTrue(shown.contains(field), field + " in " + shown);
		}
	}

	@Test
	void anUnansweredDialogTimesOutAsARejection() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display");
		// the time-out (3 minutes) has no setting: the test shortens the dialog's own field
		Field timeout = UntrustedConnectionDialog.class.getDeclaredField("timeoutMillis");
		timeout.setAccessible(true);
		int minutes = timeout.getInt(null);
		AtomicInteger handshakes = new AtomicInteger();
		AtomicInteger asked = new AtomicInteger();
		try (SSLServerSocket server = server("unanswered.invalid", new X509Certificate[1], handshakes)) {
			timeout.setInt(null, 500);
			whenShowing(w -> w instanceof UntrustedConnectionDialog, w -> asked.incrementAndGet());
			assertRefused(server, handshakes);
			assertEquals(1, asked.get());
		} finally {
			timeout.setInt(null, minutes);
		}
	}
}
