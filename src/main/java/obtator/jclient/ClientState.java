package obtator.jclient;

import java.awt.KeyboardFocusManager;

/**
 * State of the client that dialogs consult.
 */
public final class ClientState {
    private ClientState() {
    }

    /**
     * A new dialog takes the focus only while one of the application's windows is active, so it
     * does not take it from another program.
     */
    public static boolean shouldFocus() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() != null;
    }
}
