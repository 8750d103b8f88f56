package jclient;

/**
 * Action that terminates all pending login handlers of NeedSslDialog (see
 * {@link ConnectionLoginHandler}).
 */
class TerminateLoginAction extends LoginAction {

    final NeedSslDialog loginManager;

    TerminateLoginAction(final NeedSslDialog loginManager, final String actionCommand) {
        super(loginManager, actionCommand);
        this.loginManager = loginManager;
    }

    @Override
    void onUserAction() {
        // Every pending handler is told to terminate. The map is then cleared so a later action
        // does not reach them again.
        NeedSslDialog.getDialogs().values().forEach(TerminateLoginAction::terminateLogin);
        NeedSslDialog.getDialogs().clear();
    }

    private static void terminateLogin(final LoginEventListener loginEventListener) {
        loginEventListener.onUserTerminateLogin();
    }
}
