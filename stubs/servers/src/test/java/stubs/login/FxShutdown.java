package stubs.login;

import javafx.application.Platform;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Ends JavaFX after each test class (each runs in its own JVM): the launcher may still be making
 * the bulletins' web view when the test ends, and WebKit crashes the JVM if that runs while the
 * JVM exits. Registered for every class through META-INF/services and junit-platform.properties.
 */
public class FxShutdown implements AfterAllCallback {

    @Override
    public void afterAll(ExtensionContext context) throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("JavaFX Application Thread")) {
                Platform.exit();
                t.join(10_000);
            }
        }
    }
}
