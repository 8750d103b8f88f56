package obtator.jconnection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/**
 * Retries after a failed socket: the login loop's first retry (auto reconnect off) goes out at
 * once, later ones wait the back-off (at least the 2 s base, at most 82 s).
 */
class ReconnectDelayTest {

	@Test
	void firstRetryAtOnceThenBackOff() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		// nothing listens on the port any more: the connect is refused
		SocketLayerTest.Probe probe = new SocketLayerTest.Probe(new Endpoint("127.0.0.1", port), null);
		int[] delays = new int[3];
		for (int i = 0; i < delays.length; i++) {
			try {
				probe.startLogin(0);
			} catch (java.io.IOException expected) {
				probe.recordConnectionError(expected.toString());
			}
			probe.setAutoReconnect(false);
			delays[i] = probe.getReconnectDelay();
		}
		assertEquals(0, delays[0]);
		assertTrue(delays[2] > 0, "later retries wait");
		assertTrue(delays[2] <= ReconnectDelayCalculator.MAX_DELAY_MS);
	}
}
