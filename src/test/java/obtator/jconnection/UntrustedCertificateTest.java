package obtator.jconnection;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;

import obtator.jconnection.ssl.Flags;

/**
 * A certificate nobody accepted: without a user to accept it (no display) the login is refused
 * as a rejected certificate, which the login counts as recoverable, and no session is left open.
 */
class UntrustedCertificateTest {

	@Test
	void unacceptedSelfSignedCertificateIsRejected() throws Exception {
		File dir = Files.createTempDirectory("tls").toFile();
		File store = new File(dir, "other.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "other", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=untrusted.invalid", "-validity",
				"2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit", "-keypass",
				"changeit").inheritIO().start();
		assertTrue(keytool.waitFor() == 0);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		try (SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 1,
				InetAddress.getLoopbackAddress())) {
			Thread serverSide = new Thread(() -> {
				try (SSLSocket peer = (SSLSocket) server.accept()) {
					peer.startHandshake();
				} catch (Exception expected) {
					// the client drops the handshake
				}
			});
			serverSide.start();
			Endpoint endpoint = new Endpoint("localhost", server.getLocalPort());
			endpoint.setSsl(true);
			SocketLayerTest.Probe probe = new SocketLayerTest.Probe(endpoint);
			Exception failure = assertThrows(Exception.class, () -> probe.startLogin(0));
			assertTrue(Flags.isRecoverable(failure), String.valueOf(failure));
			assertFalse(probe.isConnected());
			serverSide.join(5000);
		}
	}
}
