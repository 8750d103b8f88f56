/*
 * Drives DownloadManager against a local JarServer. The first test covers a good jar downloaded
 * with visible progress, with the older copy of the same jar removed and another jar kept. The
 * second test covers a jar whose bytes do not match its digest. JarServer sets the launcher's jar
 * properties, and closing it after each test clears them again.
 */
package obtator.download;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obtator.download.util.JarManager;
import obtator.feature.TestSupport;
import obtator.download.util.ListenerHolder;

class DownloadManagerTest {

    @TempDir
    Path installDir;

    private JarServer server;

    @AfterEach
    void stop() {
        // The server is null when a test failed before creating it.
        if (server != null) {
            server.close();
        }
    }

    /**
     * The job: the main jar is downloaded with its progress shown, checked against its digest, and
     * the old copy is removed.
     */
    @Test
    void downloadsVerifiedJarAndDropsOldOne() throws Exception {
        byte[] jar = "main application jar".getBytes(StandardCharsets.US_ASCII);
        String digest = JarServer.sha256(jar);
        // Holding halfway lets the test see progress stop at exactly half before it lets the rest
        // through.
        server = new JarServer(jar, digest, installDir, true);
        File jars = installDir.resolve("jars").toFile();
        assertTrue(jars.mkdirs());
        // main_1000.dat counts as an earlier copy of main.jar. mainx_1000.dat has a different base
        // name and must survive.
        File old = new File(jars, "main_1000.dat");
        Files.write(old.toPath(), new byte[] {1, 2, 3});
        // Only other versions of the same jar are old jars.
        final File otherJar = new File(jars, "mainx_1000.dat");
        Files.write(otherJar.toPath(), new byte[] {1});

        DownloadManager.downloadIfNeeded();

        // Both checks run straight after downloadIfNeeded returns, so the cleanup has to be
        // finished by then.
        assertFalse(old.exists());
        assertTrue(otherJar.exists());
        ListenerHolder queue = DownloadManager.getDownloadQueue();
        assertNotNull(queue);
        // The jar text is 20 bytes and the server sends 10 before pausing, so progress reads 50.0.
        TestSupport.await(() -> queue.getPercentDone() == 50.0);
        assertEquals("main.jar", queue.getCurrentName());
        // Opens the latch so the server writes the remaining 10 bytes.
        server.halfway.countDown();
        TestSupport.await(queue::isFinished);
        assertFalse(queue.hasError());
        JarManager plan = DownloadManager.getDownloadPlan();
        assertTrue(plan.areAllFilesAvailable());
        // The plan's first file is main.jar, the only name in internalJars.
        File local = plan.getFiles().get(0).getLocalFile();
        assertArrayEquals(jar, Files.readAllBytes(local.toPath()));
    }

    /** A jar whose bytes do not match the digest is not kept. */
    @Test
    void jarWithWrongDigestIsNotKept() throws Exception {
        byte[] jar = "tampered".getBytes(StandardCharsets.US_ASCII);
        // The digest is computed from other text, so it can never match the served bytes.
        String digest = JarServer.sha256("expected".getBytes(StandardCharsets.US_ASCII));
        // The .sha256 file agrees with the launcher, but the jar itself does not.
        server = new JarServer(jar, digest, installDir, false);
        DownloadManager.downloadIfNeeded();
        ListenerHolder queue = DownloadManager.getDownloadQueue();
        TestSupport.await(queue::isFinished);
        assertTrue(queue.hasError());
        // The rejected jar leaves the plan incomplete.
        assertFalse(DownloadManager.getDownloadPlan().areAllFilesAvailable());
    }
}
