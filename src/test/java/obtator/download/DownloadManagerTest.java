package obtator.download;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import obtator.download.util.JarManager;
import obtator.feature.TestSupport;
import obtator.download.util.ListenerHolder;

class DownloadManagerTest {

    @TempDir
    Path installDir;

    private HttpServer server;

    /** The jar's body stops halfway until this opens. */
    private CountDownLatch halfway = new CountDownLatch(0);

    @AfterEach
    void stop() {
        halfway.countDown();
        if (server != null) {
            server.stop(0);
        }
        for (String key : new String[] {"installDir", "internalJars", "internalJarsUrl", "mainJarName", "mainJarDigest"}) {
            System.clearProperty(key);
        }
    }

    private static String sha256(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private void serve(byte[] jar, String digest) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/jars/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(".sha256") ? digest.getBytes(StandardCharsets.US_ASCII) : jar;
            exchange.getResponseHeaders().add("Last-Modified", "Tue, 15 Dec 2026 10:00:00 GMT");
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body, 0, body.length / 2);
                    out.flush();
                    if (body == jar) {
                        halfway.await(20, TimeUnit.SECONDS);
                    }
                    out.write(body, body.length / 2, body.length - body.length / 2);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /**
     * The job: the main jar is downloaded with its progress shown, checked against its digest, and
     * the old copy is removed.
     */
    @Test
    void downloadsVerifiedJarAndDropsOldOne() throws Exception {
        byte[] jar = "main application jar".getBytes(StandardCharsets.US_ASCII);
        String digest = sha256(jar);
        halfway = new CountDownLatch(1);
        serve(jar, digest);
        File jars = installDir.resolve("jars").toFile();
        assertTrue(jars.mkdirs());
        File old = new File(jars, "main_1000.dat");
        Files.write(old.toPath(), new byte[] {1, 2, 3});
        // Only other versions of the same jar are old jars.
        final File otherJar = new File(jars, "mainx_1000.dat");
        Files.write(otherJar.toPath(), new byte[] {1});

        System.setProperty("installDir", installDir.toString());
        System.setProperty("internalJars", "main.jar");
        System.setProperty("internalJarsUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/jars");
        System.setProperty("mainJarName", "main.jar");
        System.setProperty("mainJarDigest", digest);

        DownloadManager.downloadIfNeeded();

        assertFalse(old.exists());
        assertTrue(otherJar.exists());
        ListenerHolder queue = DownloadManager.getDownloadQueue();
        assertNotNull(queue);
        TestSupport.await(() -> queue.getPercentDone() == 50.0);
        assertEquals("main.jar", queue.getCurrentName());
        halfway.countDown();
        TestSupport.await(queue::isFinished);
        assertFalse(queue.hasError());
        JarManager plan = DownloadManager.getDownloadPlan();
        assertTrue(plan.areAllFilesAvailable());
        File local = plan.getFiles().get(0).getLocalFile();
        assertArrayEquals(jar, Files.readAllBytes(local.toPath()));
    }

    /** A jar whose bytes do not match the digest is not kept. */
    @Test
    void jarWithWrongDigestIsNotKept() throws Exception {
        byte[] jar = "tampered".getBytes(StandardCharsets.US_ASCII);
        String digest = sha256("expected".getBytes(StandardCharsets.US_ASCII));
        // The .sha256 file agrees with the launcher, but the jar itself does not.
        serve(jar, digest);
        System.setProperty("installDir", installDir.toString());
        System.setProperty("internalJars", "main.jar");
        System.setProperty("internalJarsUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/jars");
        System.setProperty("mainJarName", "main.jar");
        System.setProperty("mainJarDigest", digest);

        DownloadManager.downloadIfNeeded();
        ListenerHolder queue = DownloadManager.getDownloadQueue();
        TestSupport.await(queue::isFinished);
        assertTrue(queue.hasError());
        assertFalse(DownloadManager.getDownloadPlan().areAllFilesAvailable());
    }
}
