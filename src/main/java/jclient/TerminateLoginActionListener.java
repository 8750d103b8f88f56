package jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * When an action is performed, terminates all pending login handlers of
 * NeedSslDialog (see {@link ConnectionLoginHandler}).
 */
class TerminateLoginActionListener implements ActionListener {
    final NeedSslDialog loginManager;

    TerminateLoginActionListener(final NeedSslDialog loginManager) {
        this.loginManager = loginManager;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // Any action here counts as choosing to terminate. Every pending handler is told, then the
        // map is cleared so none is told twice.
        NeedSslDialog.getDialogs().values().forEach(TerminateLoginActionListener::terminateLogin);
        NeedSslDialog.getDialogs().clear();
    }

    private static void terminateLogin(final LoginEventListener loginEventListener) {
        loginEventListener.onUserTerminateLogin();
    }
}
