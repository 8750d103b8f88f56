package obtator.jauthentication;

import java.util.Date;

/**
 * Callbacks a login connection uses to report status and prompts and to read credentials. It
 * extends Dispatcher, so every implementation also supplies cipher creation and read-only launch
 * access.
 */
public interface ConnectionCallbacks extends Dispatcher {

    void onStatusCode(int code);

    obtator.jclient.ConfigListener getClient();

    void onMessage(int code, String message);

    void onPrompt(int code);

    AuthOption getOptions();

    void onAuthType(int code, ChallengeUi challengeUi);

    boolean isFarmLogin();

    void onUserName(String userName);

    void onPassword(String password);

    boolean isReadOnlyMode2();

    boolean isPaperLogin();

    String getLocaleName();

    void onTokenRequest(int code, ChallengeUi challengeUi, String text);

    void onTokenResponse(int code, ChallengeUi challengeUi, String text);

    void finishLogin();

    void onStart();

    void setStateListener(AuthStateListener listener);

    boolean isConnected();

    void onRequest(int code, AuthRequest request);

    void onRequestWithIcon(int code, AuthRequest request, AuthIconProvider iconProvider);

    void onDisconnected();

    void onError(int code);

    void onMessageAlt(int log, String msg);

    boolean isSecureChannel();

    boolean isSoftToken();

    boolean isRetryAllowed();

    boolean isCancelled();

    void onCancelled();

    String getStatusText() ;

    String getErrorText();

    void runWithContext(Runnable action, ChallengeUi owner);

    Boolean getTokenFlag();

    String getServerName();

    void onDetailedRequest(int code, AuthStateListener messageContext, String extraText, Date date, ChallengeUi authenticator, boolean failed, String continuation);

    void onMessageWithCode(int id, String message, int code);

    /**
     * The timeout is given in milliseconds, as a long.
     */
    void onTimeoutMs(long timeoutMs);

    void onCode(int code);

    void onWarning(int code);

    void onIdle(int code);

    void setPaperLogin(boolean paperLogin);

    String getUserName();

    void onReset(int code);

    void onProgress(int code);

    void onNotice(int code);

    void setLoginClient(obtator.jclient.login.LoginConfig loginClient);

    String getPassword();

}
