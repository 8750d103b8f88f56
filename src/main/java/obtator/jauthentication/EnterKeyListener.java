/*
 * Key listener that calls ImageChallengeDialog.triggerSubmit on its dialog when the Enter key is
 * released; other keys and key presses do nothing.
 */
package obtator.jauthentication;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyListener extends KeyAdapter {
    final ImageChallengeDialog dialog;

    EnterKeyListener(ImageChallengeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyReleased(final KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            ImageChallengeDialog.triggerSubmit(dialog);
        }
    }
}
