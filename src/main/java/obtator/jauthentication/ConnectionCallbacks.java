/*
 * Collects what a login connection needs from its host: state queries, per-request outcome reports
 * keyed by reqId, event delivery through AuthStateListener, and reads of credentials, locale and
 * session details. Because it extends Dispatcher, an implementation can serve as the controller
 * that AuthSession.startAuthentication and dispatchAuthMethod take.
 */
package obtator.jauthentication;

import java.util.Date;

import obtator.jclient.ClientConfig;
import obtator.jclient.login.LoginConfig;

/**
 * Callbacks a login connection uses to report status and prompts and to read credentials. It
 * extends Dispatcher, so every implementation also supplies cipher creation and read-only launch
 * access. The (int reqId) callbacks end or advance the login of that request.
 */
public interface ConnectionCallbacks extends Dispatcher {

    void disconnect();

    boolean isReady();

    boolean isConnecting();

    String getUserName();

    boolean isSessionValid();

    void reportCode(int code);

    ClientConfig getConfig();

    void setInitState();

    void setAuthState();

    void reportError(int reqId, String message);

    void reportFailure(int reqId, AuthFailure failure);

    /**
     * Variant of reportFailure that also carries AuthFailureDetails.
     */
    void reportFailureWith(int reqId, AuthFailure failure, AuthFailureDetails details);

    void notifyDisconnected(int reqId);

    void notifyProgress(int reqId);

    void completeLogin(int reqId);

    void rejectUsername(int reqId);

    void rejectPassword(int reqId);

    void notifyUpdate(int reqId);

    void notifyFailed(int reqId);

    void notifyStatus(int reqId);

    void recordTime(long startTime);

    void onEvent(AuthStateListener event);

    /**
     * Carries the event together with the user id, expiration time, prompt attributes, a transfer
     * flag and detail text for the request.
     */
    void onDetailedEvent(int reqId, AuthStateListener event, String userId, Date expirationTime, ChallengeUi attributes,
            boolean transferFlag, String details);

    void handleLogin(int reqId, ChallengeUi attributes, String message);

    void handleLoginWarn(int reqId, ChallengeUi attributes, String description);

    /**
     * Takes work to run after authentication, along with the prompt attributes.
     */
    void runAfterAuth(Runnable runnable, ChallengeUi attributes);

    void handleStatus(int reqId, ChallengeUi attributes);

    void setLoginParams(LoginConfig params);

    String getDescription();

    String getAccountName();

    boolean isFlagSet();

    void setFlagSet(boolean flagSet);

    void reportFailureMessage(int reqId, String message);

    boolean isLoginInProgress();

    boolean isAuthenticatedSession();

    boolean isTokenAvailable();

    String getSessionId();

    String getSessionName();

    boolean isConnectedOk();

    void markClosed();

    boolean isClosed();

    void onPaperUser(String userName);

    void onAliasLogin(String userNameFromAlias);

    void onSessionChange(boolean isProxy);

    /**
     * Same AuthOption type that AuthClient.getAuthInfo returns; AuthOption.EMPTY holds a null
     * value, so its hasHardwareInfo is false.
     */
    AuthOption getAuthInfo();

    boolean isReconnectSilent();

    // read by NsConnectRequest

    String getPassword();

    boolean isFarmLogin();

    String getLocaleName();

    boolean isRetryAllowed();

    boolean isSslSession();

    String getStatusText();

    String getErrorText();

    obtator.jclient.UserProfile getClient();
}
