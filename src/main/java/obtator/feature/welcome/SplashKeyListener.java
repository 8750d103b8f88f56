/*
 * Keyboard hook for the splash that passes one key on to its owner.
 */
package obtator.feature.welcome;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Escape cancels the login, like the close button.
 */
final class SplashKeyListener extends KeyAdapter {

    final SplashScreen owner;

    SplashKeyListener(SplashScreen owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Only the key code is checked, so Escape closes even with modifiers held; other keys do
        // nothing.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            owner.closeSplashScreen();
        }
    }
}
