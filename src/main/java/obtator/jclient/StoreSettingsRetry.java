package obtator.jclient;

import javax.swing.SwingUtilities;

import obtator.jclient.login.LoginSession;

/**
 * Looks again at the store-settings state once the server's answer may have come.
 */
class StoreSettingsRetry implements Runnable {
    final LoginWindow window;
    final LoginSession state;

    StoreSettingsRetry(final LoginWindow window, final LoginSession state) {
        this.window = window;
        this.state = state;
    }

    @Override
    public void run() {
        if (!this.window.isDisplayable()) {
            return;
        }
        SwingUtilities.invokeLater(() -> LoginWindow.callUpdateStoreSettingsState(this.window));
    }
}
