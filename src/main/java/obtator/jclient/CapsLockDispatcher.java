/*
 * Global key dispatcher that keeps the login window's caps-lock label in step with the real Caps
 * Lock state.
 */
package obtator.jclient;

import java.awt.KeyEventDispatcher;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

class CapsLockDispatcher implements KeyEventDispatcher {
    
    final LoginWindow owner;

    CapsLockDispatcher(LoginWindow owner) {
        this.owner = owner;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        boolean consume = false;
        final int keyCode = e.getKeyCode();
        // Reacts to every event type for the Caps Lock key, but touches the label only when both
        // the top panel and the label exist.
        if (keyCode == KeyEvent.VK_CAPS_LOCK) {
            if (LoginWindow.getModeView(owner).getTopPanel() != null && LoginWindow.getModeView(owner).getTopPanel().getCapsLockLabel() != null) {
                final boolean capsEnabled = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
                LoginWindow.getModeView(owner).getTopPanel().getCapsLockLabel().setVisible(capsEnabled);
            }
        }
        // Always false, so the event still goes on to its usual target.
        return consume;
    }
    
}
