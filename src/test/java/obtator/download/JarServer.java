/*
 * Runs a loopback HTTP server under /jars/ that answers any path ending in .sha256 with the digest
 * text and every other path with the jar. It points the launcher's jar system properties at that
 * server. The jar body can pause halfway on a latch so a test can watch partial progress. close
 * releases any paused response, stops the server and clears every property the constructor set.
 */
package obtator.download;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

/**
 * A download host on this machine serving one jar as main.jar with its .sha256, and the launcher's
 * jar settings (system properties) pointing at it; closing it stops the host and clears them.
 */
public final class JarServer implements AutoCloseable {

    /**
     * Lists exactly the properties the constructor sets, so close can clear them all.
     */
    private static final String[] SETTINGS = {"installDir", "internalJars", "internalJarsUrl", "mainJarName", "mainJarDigest"};

    private final HttpServer server;

    /** The jar's body stops halfway until this opens. */
    final CountDownLatch halfway;

    public static String sha256(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, giving 64 characters.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * @param holdHalfway whether the jar's body stops halfway until {@link #halfway} opens
     */
    public JarServer(byte[] jar, String digest, Path installDir, boolean holdHalfway) throws IOException {
        // A count of zero makes await return at once, so nothing pauses.
        halfway = new CountDownLatch(holdHalfway ? 1 : 0);
        // Port 0 takes a free port on the loopback address only.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/jars/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only paths ending in .sha256 get the digest text.
            byte[] body = path.endsWith(".sha256") ? digest.getBytes(StandardCharsets.US_ASCII) : jar;
            exchange.getResponseHeaders().add("Last-Modified", "Tue, 15 Dec 2026 10:00:00 GMT");
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
                // A length of -1 sends no body, so the size is given through the Content-Length
                // header added just above.
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    // Writes the first half, rounded down: 10 of 20 bytes.
                    out.write(body, 0, body.length / 2);
                    out.flush();
                    // Compares identity, so only the jar body pauses and the digest never does.
                    if (body == jar) {
                        // The return value is ignored. After 20 s the rest is sent anyway, so an
                        // unreleased latch cannot hang a test.
                        halfway.await(20, TimeUnit.SECONDS);
                    }
                    // The second part takes what is left, so odd sizes work: 21 bytes are sent as
                    // 10 and 11.
                    out.write(body, body.length / 2, body.length - body.length / 2);
                } catch (InterruptedException e) {
                    // The handler may only throw IOException, so the interruption is wrapped.
                    throw new IOException(e);
                }
            }
            exchange.close();
        });
        server.start();
        System.setProperty("installDir", installDir.toString());
        System.setProperty("internalJars", "main.jar");
        // The URL uses the port actually bound.
        System.setProperty("internalJarsUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/jars");
        System.setProperty("mainJarName", "main.jar");
        System.setProperty("mainJarDigest", digest);
    }

    @Override
    public void close() {
        // Releases a response still waiting on the latch before the server stops.
        halfway.countDown();
        server.stop(0);
        for (String key : SETTINGS) {
            System.clearProperty(key);
        }
    }
}
