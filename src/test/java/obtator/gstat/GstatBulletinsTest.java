/*
 * Checks the gstat bulletin path from end to end. A one-shot socket plays the login server and
 * answers the misc-URLs request with a gstat entry pointing at a local HTTP server.
 * GstatMessageManager then posts a request to /bulletins and shows the returned HTML in
 * GstatWebPanel's JavaFX web view, and an empty answer hides the panel again. The bulletin text
 * lives in a volatile field so the test thread can change what the server's handler thread serves.
 * The properties set during the test are cleared after each test.
 */
package obtator.gstat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import obtator.feature.TestSupport;
import obtator.trader.common.UiComponents;
import obtator.trader.common.url.MiscUrls;

/**
 * The status bulletins: the login server's misc URLs name the gstat address (a local HTTP
 * server); the panel the login window shows loads what it answers into its web view. Runs under
 * Xvfb.
 */
class GstatBulletinsTest {

    @TempDir
    Path settingsDir;

    /**
     * Stays null in the test that starts no server, hence the check in stop.
     */
    private HttpServer gstat;

    /**
     * Volatile because the server handler thread reads it and the test thread replaces it.
     */
    private volatile String page = "<html><body><p>Maintenance tonight</p></body></html>";

    @AfterEach
    void stop() {
        if (gstat != null) {
            gstat.stop(0);
        }
        // Both properties are set by the bulletins test and would otherwise leak into later tests.
        System.clearProperty("jtsConfigDir");
        System.clearProperty("fullVersion");
    }

    /** Answers one misc-URLs request ("#%#%", length, payload) with the gstat address. */
    private static void answerMiscUrls(final ServerSocket server, final String gstatUrl) {
        // Runs asynchronously so accept does not block the test thread, which has yet to send the
        // request.
        CompletableFuture.runAsync(() -> {
            try (Socket socket = server.accept()) {
                final DataInputStream in = new DataInputStream(socket.getInputStream());
                // Skips the four marker bytes, then reads the payload length and skips that many
                // bytes, so the request's content is never parsed.
                in.skipBytes(4);
                in.skipNBytes(in.readInt());
                // The reply payload carries the entry gstat= followed by the local server's
                // address.
                final byte[] answer = ("38;529;gstat=" + gstatUrl + ";").getBytes(StandardCharsets.US_ASCII);
                final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                // The answer uses the same framing as the request: marker, 4-byte length, then the
                // payload.
                out.writeBytes("#%#%");
                out.writeInt(answer.length);
                out.write(answer);
                out.flush();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** In standalone mode a manager that never started can still be stopped. */
    @Test
    void managerThatNeverStartedStopsInStandaloneMode() {
        // The JavaFX toolkit is started before a panel is built.
        UiComponents.initJavaFxToolkit();
        final GstatMessageManager manager = new GstatMessageManager(new GstatWebPanel());
        // Embedded mode is static, so it is restored in finally for the other test.
        GstatWebPanel.setEmbeddedMode(false);
        try {
            // Passes if stop does not throw on a manager that never started.
            manager.stop();
        } finally {
            GstatWebPanel.setEmbeddedMode(true);
        }
    }

    /** The job: bulletins from the gstat address show in the panel's web view. */
    @Test
    void bulletinsFromTheGstatAddressAreShown() throws Exception {
        final CompletableFuture<String> request = new CompletableFuture<>();
        gstat = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Completes the future with the method and body of the first request so the test can check
        // how bulletins are asked for.
        gstat.createContext("/bulletins", exchange -> {
            request.complete(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            final byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        gstat.start();
        try (ServerSocket login = new ServerSocket(0)) {
            Files.write(settingsDir.resolve("jts.ini"), ("[Logon]\r\nServerHost=127.0.0.1\r\nServerPort=" + login.getLocalPort() + "\r\n").getBytes());
            System.setProperty("jtsConfigDir", settingsDir.toString());
            answerMiscUrls(login, "http://127.0.0.1:" + gstat.getAddress().getPort());
            final CountDownLatch loaded = new CountDownLatch(1);
            // The callback counts the latch down once the URLs are loaded. The 10 s wait fails the
            // test if the exchange never completes.
            MiscUrls.requestMiscUrls(loaded::countDown);
            assertTrue(loaded.await(10, TimeUnit.SECONDS));
        }
        UiComponents.initJavaFxToolkit();
        // The installation names the version the bulletins are asked for.
        System.setProperty("fullVersion", "1.0");

        final GstatWebPanel panel = new GstatWebPanel();
        final GstatMessageManager manager = new GstatMessageManager(panel);
        manager.start();
        try {
            // The manager must POST a body beginning with "{".
            assertTrue(request.get(10, TimeUnit.SECONDS).startsWith("POST {"));
            TestSupport.await(panel::isVisible);
            // The panel's first child is the JFXPanel whose scene root is the WebView.
            final JFXPanel view = (JFXPanel) panel.getComponent(0);
            final CompletableFuture<String> text = new CompletableFuture<>();
            // The web view's document is read on the JavaFX thread through runLater, and the
            // result comes back through the future.
            Platform.runLater(() -> text.complete(((WebView) view.getScene().getRoot()).getEngine()
                    .getDocument().getDocumentElement().getTextContent()));
            // Trimmed because the text content may carry surrounding whitespace.
            assertEquals("Maintenance tonight", text.get(10, TimeUnit.SECONDS).trim());

            // No bulletins any more: the panel hides again.
            page = "";
            // Fetches again now that the server returns an empty page.
            manager.fetchBulletins();
            TestSupport.await(() -> !panel.isVisible());
        } finally {
            // Stopped in finally so a failed assertion does not leave the manager running.
            manager.stop();
        }
    }
}
