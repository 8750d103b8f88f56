package obtator.autoupdate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obtator.feature.TestSupport;
import obtator.jutils.StringUtils;

/**
 * The auto-update check as the launcher's start runs it (jclient.AutoUpdateTask on the event
 * thread) for an updatable installation, with the service named by
 * -Dobtator.autoupdate.serviceImpl. Runs under Xvfb.
 */
class AutoUpdateCheckTest {

    @TempDir
    Path settingsDir;

    private static UpdateErrorDialog shownDialog() {
        for (final Window w : Window.getWindows()) {
            if (w instanceof UpdateErrorDialog && w.isShowing()) {
                return (UpdateErrorDialog) w;
            }
        }
        return null;
    }

    /** Starts the check as Launcher.main does; the thread ends when the start may go on. */
    private Thread startCheck(final String service, final AtomicBoolean skipped) throws Exception {
        System.setProperty("obtator.autoupdate.serviceImpl", service);
        final Constructor<?> task = Class.forName("jclient.AutoUpdateTask").getDeclaredConstructor(String[].class, AtomicBoolean.class);
        task.setAccessible(true);
        final Runnable check = (Runnable) task.newInstance(new String[] {settingsDir.toString()}, skipped);
        final Thread start = new Thread(() -> StringUtils.runAndWait(check));
        start.setDaemon(true);
        start.start();
        return start;
    }

    /** The job: a failed check shows the error dialog; "Try again" checks again and the start goes on. */
    @Test
    void failedCheckIsTriedAgainFromTheErrorDialog() throws Exception {
        System.setProperty(InstallerType.INSTALL4J_TYPE_KEY, InstallerType.INSTALL4J_UPDATABLE.value());
        System.setProperty("qa.simulateUpdateError", "true");
        final AtomicBoolean skipped = new AtomicBoolean();
        final Thread start = startCheck(DummyAutoUpdateService.class.getName(), skipped);

        TestSupport.await(() -> shownDialog() != null);
        final UpdateErrorDialog dialog = shownDialog();
        assertEquals("Update error", dialog.getTitle());
        System.setProperty("qa.simulateUpdateError", "false");
        final JButton tryAgain = TestSupport.first(dialog, JButton.class);
        assertEquals("Try again", tryAgain.getText());
        SwingUtilities.invokeAndWait(tryAgain::doClick);

        start.join(10000);
        assertFalse(start.isAlive());
        assertFalse(skipped.get());
        assertFalse(dialog.isDisplayable());
    }
}
