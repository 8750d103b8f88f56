/*
 * Runs a designed disconnect for one AuthenticationDispatcher: it closes the dispatcher's
 * connection on the dispatcher's port with DISCONNECT_BY_DESIGN, then records the current login's
 * display name as the last user in IniFile.
 */
package obtator.jauthentication;

import obtator.jclient.login.LoginConfig;
import obtator.jconnection.DisconnectReason;
import obtator.jsetting.IniFile;

class DisconnectTask implements Runnable {
    final AuthenticationDispatcher textProtocol;

    DisconnectTask(AuthenticationDispatcher textProtocol) {
        this.textProtocol = textProtocol;
    }

    @Override
    public void run() {
        final boolean t = Flags.isServerMode();
        AuthenticationDispatcher.connection(textProtocol).disconnect(textProtocol.getPort(), DisconnectReason.DISCONNECT_BY_DESIGN);

        LoginConfig loginConfig = AuthenticationDispatcher.currentLogin(textProtocol);

        if (!t) {
            if (loginConfig == null) {
                return;
            }

            loginConfig = AuthenticationDispatcher.currentLogin(textProtocol);
        }

        // The login is read after the disconnect; when there is no current login, the stored last
        // user is left as it was.
        if (loginConfig != null) {
            IniFile.setLastUser(loginConfig.getDisplayName());
        }
    }
}
