/*
 * Declares what an authentication run reads from its caller and reports back to it: settings,
 * login configuration, challenge session, token type and audit state, plus callbacks for sending
 * data, completing and cancelling.
 */
package obtator.jauthentication;

import java.io.IOException;

import obtator.jclient.login.LoginConfig;

public interface AuthHandler {

    ConnectionCallbacks getSettings();

    boolean isSilent();

    LoginConfig getLogin();

    void sendData(byte[] xyzResult) throws IOException;

    void onAuthenticationCompleted();

    void cancel();

    boolean isReady();

    ChallengeUi getSession();

    TokenType getTokenType();

    boolean isRequired();

    AuditState getAuditState();

    boolean isRestoringSession();

    boolean isBackground();
}
