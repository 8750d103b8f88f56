package obtator.jutils;

import java.awt.Cursor;
import java.awt.Window;

/**
 * Puts back the cursor a {@link WaitCursorTask} replaced, on the event thread.
 */
final class CursorRestorer implements Runnable {
    final WaitCursorTask task;
    private final Window window;
    private final Cursor cursor;

    CursorRestorer(WaitCursorTask task, Window window, Cursor cursor) {
        this.task = task;
        this.window = window;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        this.window.setCursor(this.cursor);
    }
}
