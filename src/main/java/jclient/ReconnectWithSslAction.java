package jclient;

/**
 * Action that asks all pending login handlers of NeedSslDialog to reconnect
 * with SSL (see {@link ConnectionLoginHandler}).
 */
class ReconnectWithSslAction extends LoginAction {
    final NeedSslDialog loginManager;

    ReconnectWithSslAction(final NeedSslDialog loginManager, final String s) {
        super(loginManager, s);
        this.loginManager = loginManager;
    }

    @Override
    void onUserAction() {
        // Every pending handler is asked to reconnect with SSL. The map is then cleared so a later
        // action does not reach them again.
        NeedSslDialog.getDialogs().values().forEach(ReconnectWithSslAction::reconnectWithSsl);
        NeedSslDialog.getDialogs().clear();
    }

    private static void reconnectWithSsl(final LoginEventListener loginEventListener) {
        loginEventListener.onUserReconnectWithSsl();
    }
}
