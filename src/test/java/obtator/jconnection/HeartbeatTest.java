package obtator.jconnection;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import obtator.jconnection.validate.ConnectionValidationCallback;

/**
 * After the login the ping thread keeps the session alive: with the server silent, a FIX
 * heartbeat (35=0) goes out after about 10 s.
 */
class HeartbeatTest {

	/** A connection the heartbeat monitor can watch. */
	static class Watched extends SocketLayerTest.Probe implements ConnectionValidationCallback {
		private volatile long lastReceived = System.currentTimeMillis();
		private volatile boolean testRequestOut;

		Watched(Endpoint endpoint) {
			super(endpoint, null);
		}

		@Override
		public void clearListening() {
			super.clearListening();
			lastReceived = System.currentTimeMillis();
			testRequestOut = false;
		}

		@Override
		public long getElapsedMillis() {
			return System.currentTimeMillis() - lastReceived;
		}

		@Override
		public void resetCounters() {
			clearListening();
		}

		@Override
		public Endpoint getEndPoint() {
			return getServer();
		}

		@Override
		public boolean isTestRequestDue() {
			return testRequestOut;
		}

		@Override
		public void onTestRequestSent() {
			testRequestOut = true;
		}
	}

	@Test
	void heartbeatGoesOutWhileTheServerIsSilent() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Watched connection = new Watched(new Endpoint("127.0.0.1", server.getLocalPort()));
			try (Socket peer = SocketLayerTest.open(connection, server)) {
				connection.startPing(connection.getSessionId(), 1000, "TestPing");
				peer.setSoTimeout(15000);
				InputStream in = peer.getInputStream();
				StringBuilder seen = new StringBuilder();
				long end = System.currentTimeMillis() + 14000;
				while (System.currentTimeMillis() < end && seen.indexOf("\u000135=0\u0001") < 0) {
					int b = in.read();
					if (b < 0) {
						break;
					}
					seen.append((char) b);
				}
				String text = seen.toString();
				assertTrue(text.startsWith("8=FIX.4.1\u00019="), text);
				assertTrue(text.contains("\u000135=0\u0001"), text);
			}
		}
	}
}
