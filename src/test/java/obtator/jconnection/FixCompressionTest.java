package obtator.jconnection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.zip.InflaterOutputStream;

import org.junit.jupiter.api.Test;

import obtator.jfix.HeartbeatMessage;

/**
 * FIX compression: a message compressed into a FIXCOMP envelope (8=FIXCOMP, 9=length, one zlib
 * stream) crosses a socket on this machine as one frame and inflates back to the message.
 */
class FixCompressionTest {

	@Test
	void compressedMessageArrivesAsOneFrameAndInflates() throws Exception {
		byte[] plain = new HeartbeatMessage("compress-me").toBytes();
		byte[] envelope = new FixCompressionWriter(false).compressData(plain);
		String start = new String(envelope, 0, 12, StandardCharsets.ISO_8859_1);
		assertTrue(start.startsWith("8=FIXCOMP\u00019="), start);

		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			SocketLayerTest.Probe probe = new SocketLayerTest.Probe(new Endpoint("127.0.0.1", server.getLocalPort()), null);
			try (Socket peer = SocketLayerTest.open(probe, server)) {
				OutputStream out = peer.getOutputStream();
				out.write(envelope);
				out.write(plain);
				out.flush();
				byte[] frame = probe.frames.poll(5, TimeUnit.SECONDS);
				assertNotNull(frame);
				assertArrayEquals(envelope, frame);
				assertArrayEquals(plain, probe.frames.poll(5, TimeUnit.SECONDS));

				String header = new String(frame, StandardCharsets.ISO_8859_1);
				int bodyStart = header.indexOf('\u0001', "8=FIXCOMP\u00019=".length()) + 1;
				int length = Integer.parseInt(header.substring("8=FIXCOMP\u00019=".length(), bodyStart - 1));
				assertEquals(frame.length - bodyStart, length);
				ByteArrayOutputStream inflated = new ByteArrayOutputStream();
				try (InflaterOutputStream inflater = new InflaterOutputStream(inflated)) {
					inflater.write(frame, bodyStart, length);
				}
				assertArrayEquals(plain, inflated.toByteArray());
			}
		}
	}
}
