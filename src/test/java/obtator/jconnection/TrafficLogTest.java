/*
 * Checks that a connection whose login session has logging on records FIX traffic in both
 * directions. A proxy session turns logging on and points the application directory at a temporary
 * folder. The probe connects to a loopback server, receives one heartbeat and writes another. Both
 * log files are then read with polling, because the read helper waits for content to appear
 * instead of assuming it is already on disk.
 */
package obtator.jconnection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obtator.feature.TestSupport;
import obtator.jclient.login.LoginSession;
import obtator.jfix.HeartbeatMessage;

/**
 * The traffic log: with logging on for the session, a FIX message received from the server and
 * one written to it land in msgIn.t and msgOut.t of the session's directory.
 */
class TrafficLogTest {

	@TempDir
	Path dir;

	/**
	 * Dynamic proxy, so only the two methods the log needs get real answers; every other session
	 * method returns whatever TestSupport.defaultValue gives for its return type.
	 */
	private LoginSession loggingSession() {
		return (LoginSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { LoginSession.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "isLoggingEnabled":
						return true;
					case "getAppDirectory":
						return dir.toString();
					default:
						return TestSupport.defaultValue(method.getReturnType());
					}
				});
	}

	@Test
	void fixMessagesBothWaysAreWritten() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Endpoint endpoint = new Endpoint("127.0.0.1", server.getLocalPort());
			endpoint.setSsl(false);
			SocketLayerTest.Probe probe = new SocketLayerTest.Probe(endpoint, loggingSession());
			try (Socket peer = SocketLayerTest.open(probe, server)) {
				byte[] in = new HeartbeatMessage("fromServer").toBytes();
				peer.getOutputStream().write(in);
				peer.getOutputStream().flush();
				// Waiting for the dispatched frame makes sure the message was received before the
				// in-log is read.
				assertArrayEquals(in, probe.frames.poll(5, TimeUnit.SECONDS));
				byte[] out = new HeartbeatMessage("fromClient").toBytes();
				probe.write(out);
				// Reading the bytes back at the server confirms the write left the connection
				// before the out-log is checked.
				peer.getInputStream().readNBytes(out.length);

				String inLog = read(dir.resolve(TrafficLog.MSG_IN_SUFFIX));
				String outLog = read(dir.resolve(TrafficLog.MSG_OUT_SUFFIX));
				assertTrue(inLog.contains("35=0") && inLog.contains("fromServer"), inLog);
				assertTrue(outLog.contains("35=0") && outLog.contains("fromClient"), outLog);
			}
		}
	}

	/**
	 * Polls every 50 ms for up to 5 s until the file exists and holds a FIX tag ("35="). If it
	 * never does, it returns the file as it stands, or a "(no ...)" text naming the path, so the
	 * failed assertion shows what was found.
	 */
	private static String read(Path file) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			if (Files.exists(file) && Files.size(file) > 0) {
				String text = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
				if (text.contains("35=")) {
					return text;
				}
			}
			Thread.sleep(50);
		}
		return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1) : "(no " + file + ")";
	}
}
