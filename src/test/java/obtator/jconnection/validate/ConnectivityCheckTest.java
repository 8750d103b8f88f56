/*
 * Runs the ISP connectivity validator against a loopback HTTP server that the settings name as the
 * download host. The test writes that host into a temporary jts.ini and installs a login provider
 * reading from that folder. The server records each request's method and path. The test then
 * checks both the live status passed to the callback and that exactly a HEAD for locales.jar was
 * asked for.
 */
package obtator.jconnection.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import obtator.jclient.login.DefaultLoginProvider;
import obtator.jclient.login.LoginSession;
import obtator.jconnection.validate.INetworkConnectivityAcceptor.NetworkConnectivityStatus;
import obtator.jsetting.AppSettings;

/**
 * The network connectivity check: a HEAD request for locales.jar on the download host of the
 * settings (here an HTTP server on this machine); its 200 answer reports the connection live.
 */
class ConnectivityCheckTest {

	@TempDir
	Path settingsDir;

	private HttpServer server;
	private LoginSession previous;

	@AfterEach
	void stop() {
		// Null checks cover a test that failed before the server or the provider was set.
		if (server != null) {
			server.stop(0);
		}
		if (previous != null) {
			AppSettings.setProvider(previous);
		}
	}

	@Test
	void headAnsweredOkIsLive() throws Exception {
		BlockingQueue<String> requests = new LinkedBlockingQueue<>();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/jars/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
			// A length of -1 sends the 200 with no response body, which a HEAD answer needs.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// DownloadUrl has no trailing slash; the last assertion shows the validator adds
		// "/locales.jar" to it.
		Files.write(settingsDir.resolve("jts.ini"),
				("[Communication]\nDownloadUrl=http://127.0.0.1:" + server.getAddress().getPort() + "/jars\n")
						.getBytes(StandardCharsets.ISO_8859_1));
		// The global provider is saved first so stop() can put it back for later tests.
		previous = AppSettings.getProvider();
		AppSettings.setProvider(new DefaultLoginProvider(settingsDir.toString(), new Properties()));

		BlockingQueue<NetworkConnectivityStatus> results = new LinkedBlockingQueue<>();
		// The result comes through the callback, which may not run on this thread, hence the queue
		// and the timed poll.
		new IspConnectivityValidator().validate(results::add);

		assertEquals(NetworkConnectivityStatus.CONNECTION_LIVE, results.poll(10, TimeUnit.SECONDS));
		assertEquals("HEAD /jars/locales.jar", requests.poll(1, TimeUnit.SECONDS));
	}
}
