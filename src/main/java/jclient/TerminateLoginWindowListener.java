package jclient;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * When the window is closing, terminates all pending login handlers of
 * NeedSslDialog (see {@link ConnectionLoginHandler}).
 */
class TerminateLoginWindowListener extends WindowAdapter {
    final NeedSslDialog loginManager;

    TerminateLoginWindowListener(final NeedSslDialog loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public void windowClosing(final WindowEvent windowEvent) {
        NeedSslDialog.getDialogs().values().forEach(TerminateLoginWindowListener::terminateLogin);
        NeedSslDialog.getDialogs().clear();
    }

    private static void terminateLogin(final LoginEventListener loginEventListener) {
        loginEventListener.onUserTerminateLogin();
    }
}
