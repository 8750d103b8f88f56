package obtator.jutils;

import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import obtator.jutils.thread.Snoozer;

/**
 * A task that displays the WAIT_CURSOR for a predetermined delay period.
 * 
 */
final class WaitCursorTask implements Runnable {

    /** The number of seconds to display the busy cursor. */
    final int delaySeconds;

    /**
     * Construct the task.
     * 
     * @param delaySeconds
     *            the number of seconds to display the busy cursor.
     */
    WaitCursorTask(final int delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    /**
     * Show the busy cursor on the active window and schedule its restoration.
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Only the window that currently has keyboard focus gets the busy cursor; other windows
        // keep theirs.
        final Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .getActiveWindow();
        if (w == null)
            return; // No active window to show the cursor on.

        // Get current cursor and turn on busy cursor.
        final Cursor oldCursor = w.getCursor();
        w.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Submit timed task to restore old cursor after delay.
        Snoozer.submitDaemon(delaySeconds * 1000, new CursorRestorer(this, w,
                oldCursor));
    }
}
