package obtator.jconnection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import obtator.jclient.login.LoginSession;
import obtator.jfix.HeartbeatMessage;

/**
 * The socket layer against a server socket on this machine: connect on a plain (even) port,
 * login-phase frames and a FIX message reach the dispatcher whole, a write reaches the server,
 * and the server closing the socket ends the session with a broken-socket event.
 */
class SocketLayerTest {

	/** A connection that, once connected, listens and dispatches every frame into a queue. */
	static class Probe extends ConnectionWithListener {
		final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
		final BlockingQueue<DisconnectDetails> events = new LinkedBlockingQueue<>();

		Probe(Endpoint endpoint, LoginSession session) {
			super(endpoint, session);
		}

		@Override
		public void sendMessage(int sessionId, Object appContext) throws IOException {
			startListening(sessionId, "Probe");
			startDispatcher(new MessageDispatcher("ProbeDispatcher", sessionId, this) {
				@Override
				protected void processMessage(byte[] frame) {
					frames.add(frame);
				}
			});
		}

		@Override
		public void handleEvent(DisconnectDetails details) {
			events.add(details);
		}
	}

	/** Opens the connection's login socket to the server and returns the server's end of it. */
	static Socket open(BaseConnection connection, ServerSocket server) throws Exception {
		Thread opener = new Thread(() -> {
			try {
				connection.startLogin(0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		opener.start();
		Socket peer = server.accept();
		opener.join(5000);
		return peer;
	}

	private static byte[] nsFrame(String payload) {
		byte[] body = payload.getBytes(StandardCharsets.US_ASCII);
		byte[] frame = new byte[8 + body.length];
		System.arraycopy("#%#%".getBytes(StandardCharsets.US_ASCII), 0, frame, 0, 4);
		frame[4] = (byte) (body.length >>> 24);
		frame[5] = (byte) (body.length >>> 16);
		frame[6] = (byte) (body.length >>> 8);
		frame[7] = (byte) body.length;
		System.arraycopy(body, 0, frame, 8, body.length);
		return frame;
	}

	@Test
	void framesArriveWholeAndCloseIsABrokenSocket() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			int port = server.getLocalPort();
			Endpoint endpoint = new Endpoint("127.0.0.1", port);
			endpoint.setSsl(false);
			Probe probe = new Probe(endpoint, null);
			try (Socket peer = open(probe, server)) {
				assertTrue(probe.isConnected());
				OutputStream out = peer.getOutputStream();
				byte[] first = nsFrame("38;523;");
				byte[] fix = new HeartbeatMessage("x").toBytes();
				byte[] both = new byte[first.length + fix.length];
				System.arraycopy(first, 0, both, 0, first.length);
				System.arraycopy(fix, 0, both, first.length, fix.length);
				// split in the middle of the first frame: the dispatcher must wait for the rest
				out.write(both, 0, 5);
				out.flush();
				Thread.sleep(200);
				out.write(both, 5, both.length - 5);
				out.flush();
				assertArrayEquals(first, probe.frames.poll(5, TimeUnit.SECONDS));
				assertArrayEquals(fix, probe.frames.poll(5, TimeUnit.SECONDS));

				probe.write("hello".getBytes(StandardCharsets.US_ASCII));
				InputStream in = peer.getInputStream();
				byte[] got = in.readNBytes(5);
				assertEquals("hello", new String(got, StandardCharsets.US_ASCII));
			}
			DisconnectDetails event = probe.events.poll(5, TimeUnit.SECONDS);
			assertNotNull(event);
			assertEquals(DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET, event.getReason());
			assertFalse(probe.isConnected());
			assertNull(probe.getSessionSocket());
		}
	}
}
