package obtator.jclient;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obtator.feature.TestSupport;
import obtator.gstat.GstatWebPanel;

/**
 * The login window (in the container window, as the launcher shows it) takes the size its content
 * needs when the status bulletins arrive after layout, when a long message is shown and when the demo
 * link shows the consent row.
 */
class LoginWindowSizeTest {

    @TempDir
    static Path settingsDir;

    @Test
    void bulletinsAndMessagesAreInsideTheWindow() throws Exception {
        final LoginWindow window = LoginWindowJobsTest.showLoginWindow(settingsDir, "");
        final Window display = window.getDisplayWindow();
        TestSupport.first(window.getGstatPanel(), GstatWebPanel.class).updateContent("<b>Status</b><br>two<br>three");
        TestSupport.await(() -> window.getGstatPanel().getHeight() > 0 && inside(display, window.getCancelButton()));
        SwingUtilities.invokeAndWait(() -> window.showMessage("Invalid user name. Check the user name and the "
                + "trading mode, then log in again, or ask for a new password."));
        TestSupport.await(() -> inside(display, window.getMessageComponent()) && inside(display, window.getCancelButton()));
        // The demo link with no user name shows the consent row; the container grows for it.
        SwingUtilities.invokeAndWait(window::onNoUsernameLoginToDemo);
        TestSupport.await(() -> inside(display, window.getDemoRadio()) && inside(display, window.getLoginPanel().moreButton));
    }

    private static boolean inside(final Window display, final Component c) {
        final Rectangle r = SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), display);
        return c.isShowing() && c.getSize().equals(c.getPreferredSize()) && new Rectangle(display.getSize()).contains(r);
    }
}
