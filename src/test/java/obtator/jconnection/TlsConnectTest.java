package obtator.jconnection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;

import obtator.jconnection.ssl.SslSocketFactories;

/**
 * TLS on an odd port: a self-signed certificate the user accepted earlier in the process (kept in
 * the certificate store under the host) lets the connection through without a prompt, and the
 * peer certificate is the server's.
 */
class TlsConnectTest {

	@Test
	void acceptedSelfSignedCertificateConnectsWithTls() throws Exception {
		File dir = Files.createTempDirectory("tls").toFile();
		File store = new File(dir, "server.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
				.inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keyStore.load(in, "changeit".toCharArray());
		}
		X509Certificate certificate = (X509Certificate) keyStore.getCertificate("server");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);

		// the user accepted this certificate for the host earlier
		SslSocketFactories.getTrustStore().setAlias("127.0.0.1");
		SslSocketFactories.getTrustStore().putCertificate(certificate);

		try (SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 1,
				InetAddress.getLoopbackAddress())) {
			Endpoint endpoint = new Endpoint("127.0.0.1", server.getLocalPort());
			endpoint.setSsl(true);
			SocketLayerTest.Probe probe = new SocketLayerTest.Probe(endpoint);
			Thread serverSide = new Thread(() -> {
				try (SSLSocket peer = (SSLSocket) server.accept()) {
					InputStream in = peer.getInputStream();
					peer.getOutputStream().write(in.readNBytes(4));
					peer.getOutputStream().flush();
					Thread.sleep(500);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			serverSide.start();
			probe.startLogin(0);
			assertTrue(probe.getSessionSocket().getSocket() instanceof SSLSocket);
			probe.write("ping".getBytes(StandardCharsets.US_ASCII));
			serverSide.join(5000);
			// the handshake listener runs on a thread of its own
			for (int i = 0; i < 20 && probe.getPeerCertificate() == null; i++) {
				Thread.sleep(100);
			}
			assertNotNull(probe.getPeerCertificate());
			assertEquals(certificate, probe.getPeerCertificate());
		}
	}
}
