/*
 * Packs a parent, text and message type into a Runnable, so showAndWait can run showInstant on the
 * Swing event thread.
 */
package obtator.jutils;

import java.awt.Component;

final class ShowMessageTask implements Runnable {
    final Component parent;
    final String text;
    final int type;

    ShowMessageTask(Component frame, String message, int id) {
        this.parent = frame;
        this.text = message;
        this.type = id;
    }

    @Override
    public void run() {
        MessageDialogs.showInstant(this.parent, this.text, this.type);
    }
}
