package jclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obtator.jclient.LoginWindow;

class LauncherTest {

    @Test
    void startShowsTheLoginWindowWithTheSettingsOfTheGivenDirectory(@TempDir Path settingsDir) throws Exception {
        Files.writeString(settingsDir.resolve("jts.ini"), "[Logon]\nLastUser=alice\n");

        Launcher.main(new String[] {settingsDir.toString()});

        AtomicReference<LoginWindow> window = new AtomicReference<>();
        AtomicReference<String> user = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof LoginWindow && ((LoginWindow) frame).getLoginField().isShowing()) {
                    window.set((LoginWindow) frame);
                    user.set(((LoginWindow) frame).getLoginField().getText());
                }
            }
        });
        assertNotNull(window.get(), "the login window's fields are on screen");
        assertEquals("alice", user.get());
        assertTrue(window.get().getLoginButton().isShowing());
        // Not disposed: closing the login window ends the process (LoginWindow.onWindowClosed).
    }
}
