package stubs.login;

import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

import obtator.autoupdate.UpdateErrorDialog;

/**
 * The server answers that this version must be updated: the launcher's update check runs (here it
 * fails once, and its dialog's "Try again" runs it again), then the window says to start again.
 */
class UpdateRequiredTest {

    @Test
    void anUpdateRequiredLoginTakesTheUpdateCheck() throws Exception {
        LoginHarness h = LoginHarness.start();
        System.setProperty("qa.simulateUpdateError", "true");
        h.login("ulla", "ulla-pw");
        java.awt.Window dialog = LoginHarness.window("the update error dialog", w -> w instanceof UpdateErrorDialog);
        System.setProperty("qa.simulateUpdateError", "false");
        LoginHarness.click(dialog, "Try again");
        LoginHarness.window("the message to start again",
                w -> LoginHarness.find(w, JTextPane.class, p -> p.getText().contains("was updated")) != null);
    }
}
