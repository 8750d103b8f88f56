/*
 * Adapts a JTSAuthConnection to the AuthClient callback interface, so results from the
 * authentication exchange become actions on the connection and on its login listener, the "params"
 * object from JTSAuthConnection.getParams. Many methods branch on whether Endpoint.getGuard() is
 * non-null. With a guard, a call goes to the params object, cast to AuthClient, only when
 * isProxied says it is proxied; otherwise the method handles it locally or returns a default. The
 * class keeps a little local state: authState moving among INIT, AUTH and DONE, the
 * loginInProgress marker, a flag, a closed marker and a volatile encryption switch. The failure
 * and rejection callbacks report through JTSAuthConnection.handleAuthFailure or
 * disconnectWithMessage and then set authState to DONE, while completeLogin hands the remaining
 * work to a PostAuthTask on a new named thread.
 */
package obtator.jconnection;

import java.util.Date;
import java.util.Locale;

import obtator.jauthentication.AbstractAuthClient;
import obtator.jauthentication.AuthClient;
import obtator.jauthentication.AuthFailureDetails;
import obtator.jauthentication.AuthFailure;
import obtator.jauthentication.AuthOption;
import obtator.jauthentication.AuthenticationHandler;
import obtator.jauthentication.AuthenticationOptions;
import obtator.jauthentication.MessageType;
import obtator.jauthentication.ChallengeUi;
import obtator.jauthentication.AuthStateListener;
import obtator.jauthentication.TokenType;
import obtator.jauthentication.crypt.CipherStatus;
import obtator.ji18n.Localizer;
import obtator.iserver.ServerState;
import obtator.jclient.ClientConfig;
import obtator.jclient.login.AccountInfo;
import obtator.jclient.login.CredentialCodec;
import obtator.jclient.login.LoginConfig;
import obtator.jclient.login.LoginContextHolder;
import obtator.jclient.login.LoginSession;
import obtator.jclient.readonly.ReadOnlyLaunchController;
import obtator.jclient.readonly.TwsReadOnlyLaunchController;
import obtator.feature.welcome.WelcomeDialogs;
import obtator.jsetting.IniFile;
import obtator.jutils.NamedThread;
import obtator.jutils.StringUtils;

/**
 * implements a callback for connection, forwards any call to the
 * original client connection for proxied connections
 */
class AuthProxyConnection extends AbstractAuthClient implements AuthClient {
    /**
     * Holds only the placeholder for the first format argument, with no text around it;
     * getAccountPattern returns it unchanged.
     */
    private static final String ACCOUNT_PATTERN = "{0}";
    /**
     * Starts at DONE, so isAuthenticating is false until setAuthState or onAuthenticationStarted
     * moves it to AUTH; setInitState moves it to INIT, the one state in which the guarded, proxied
     * branch of isAuthenticating asks the params object.
     */
    private JTSAuthConnection.AuthClientState authState = JTSAuthConnection.AuthClientState.DONE;
    final JTSAuthConnection connection;
    private boolean flagSet;
    /**
     * Set true only by handleLogin under a guard; completeLogin, both reject callbacks,
     * notifyFailed, notifyStatus, onEvent, onDetailedEvent and runAfterAuth clear it, and
     * isLoginInProgress reads it.
     */
    private boolean loginInProgress;
    /**
     * Each instance has its own controller; getReadOnlyClient returns it and isReadOnlyMode asks
     * it.
     */
    private final ReadOnlyLaunchController readOnlyState = new TwsReadOnlyLaunchController();
    private boolean closed;
    private final String userName;
    /**
     * Being volatile, a value written by setEncrypted or enableEncryption is seen by a reader of
     * isEncrypted on another thread without any locking.
     */
    private volatile boolean encrypted;

    AuthProxyConnection(JTSAuthConnection connection, String userName) {
        this.connection = connection;
        this.userName = userName;
    }

    /**
     * The user name is the cookie decoded by CookieCodec; getUserName and getSessionKey both
     * return this decoded value.
     */
    AuthProxyConnection(JTSAuthConnection connection, long cookie) {
        this.connection = connection;
        this.userName = obtator.jauthentication.CookieCodec.decode(cookie);
    }

    @Override
    public void disconnect() {
        // A failure to disconnect is only logged. The params are marked stopped
        // regardless, so a broken socket still ends the session, and the login ended without
        // the application.
        try {
            connection.disconnect(connection.getConnectionId(), DisconnectReason.DISCONNECT_BY_DESIGN);
        } catch (Exception e) {
            JTSAuthConnection.getLogger().error(e);
        }
        JTSAuthConnection.getParams(connection).setStopped(true);
        JTSAuthConnection.getParams(connection).setRunning(false);
    }

    @Override
    public boolean isReady() {
        // Readiness is the params object's connected state, not this handler's authState.
        return JTSAuthConnection.getParams(connection).isConnected();
    }

    @Override
    public boolean isConnecting() {
        // Reports the connection's simulated-trading mode; isFarmLogin, getSessionInfo and
        // applyUserName all reach that same value through this method.
        return JTSAuthConnection.isSimulatedTradingMode(connection);
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public boolean isSessionValid() {
        // The session counts as valid when LoginConfig.isUserReady accepts the connection's login
        // info.
        return LoginConfig.isUserReady(JTSAuthConnection.getLoginInfo(connection));
    }

    @Override
    public void reportCode(int code) {
        JTSAuthConnection.getParams(connection).reportCode(code);
    }

    @Override
    public ClientConfig getConfig() {
        return JTSAuthConnection.getParams(connection).getClientConfig();
    }

    @Override
    public void setInitState() {
        this.authState = JTSAuthConnection.AuthClientState.INIT;
    }

    @Override
    public void setAuthState() {
        this.authState = JTSAuthConnection.AuthClientState.AUTH;
    }

    @Override
    public boolean isAuthenticating() {
        // With a guard and a proxied params object, only INIT defers to the params object's own
        // isAuthenticating, and every other state gives false. For example, guard set, proxied and
        // state AUTH gives false, while no guard and state AUTH gives true.
        if (Endpoint.getGuard() != null && isProxied())
            return authState == JTSAuthConnection.AuthClientState.INIT ? ((AuthClient) JTSAuthConnection.getParams(connection)).isAuthenticating() : false;
        return authState == JTSAuthConnection.AuthClientState.AUTH;
    }

    @Override
    public void onConnected() {
        // Under a guard an unproxied handler drops the callback; without a guard the params object
        // is cast to AuthClient with no check, so there it has to implement AuthClient.
        if (Endpoint.getGuard() != null && !isProxied()) {
            return;
        }
        ((AuthClient) JTSAuthConnection.getParams(connection)).onConnected();
    }

    @Override
    public void reportError(final int reqId, final String errorMessage) {
        // The connection is disconnected with the message before the state becomes DONE.
        connection.disconnectWithMessage(reqId, errorMessage);
        authState = JTSAuthConnection.AuthClientState.DONE;
    }

    @Override
    public void reportFailure(final int reqId, AuthFailure code) {
        // No message, no details and Integer.MAX_VALUE go as the last argument, whereas the reject
        // paths pass 1 there; handleAuthFailure decides what that value does.
        JTSAuthConnection.handleAuthFailure(connection, reqId, null, code, null, null, Integer.MAX_VALUE);
        authState = JTSAuthConnection.AuthClientState.DONE;
    }

    @Override
    public void reportFailureWith(final int reqId, AuthFailure code, AuthFailureDetails authData) {
        JTSAuthConnection.handleAuthFailure(connection, reqId, null, code, null, authData, Integer.MAX_VALUE);
        authState = JTSAuthConnection.AuthClientState.DONE;
    }

    @Override
    public void forwardError(int reqId, String message, int code) {
        // Only the guarded, proxied case forwards the error to the params object; in every other
        // case the connection handles it itself.
        if (Endpoint.getGuard() != null && isProxied()) {
            ((AuthClient) JTSAuthConnection.getParams(connection)).forwardError(reqId, message, code);
        } else {
            connection.handleError(reqId, message, code);
        }
    }

    @Override
    public void notifyDisconnected(int reqId) {
        connection.onSiteDown(reqId);
    }

    @Override
    public void notifyProgress(int reqId) {
        connection.onSiteNotReady(reqId);
    }

    @Override
    public void completeLogin(final int reqId) {
        // Cleared before the checks, so even an aborted completion leaves isLoginInProgress false.
        loginInProgress = false;
        // The connected check, the id comparison and the move to DONE happen together under the
        // connection's monitor.
        synchronized (connection) {
            if (Endpoint.getGuard() != null && !connection.isConnected()) {
                JTSAuthConnection.getLogger().error("Can't complete login, not connected:" + reqId);
                return;
            }
            // A reply for an earlier connection attempt is dropped: if reqId is 3 but a reconnect
            // has made the id 4, the login is aborted and authState stays as it was.
            if (reqId != connection.getConnectionId()) {
                JTSAuthConnection.getLogger().error("Can't continue login, reconnection occurred. Aborted:" + reqId);
                return;
            }
            authState = JTSAuthConnection.AuthClientState.DONE;
        }
        NamedThread authWorker;
        // The post-authentication work runs on a new thread named, for reqId 4,
        // "PostAuthenticateS4", so this callback returns without waiting and without holding the
        // connection's lock.
        authWorker = new NamedThread(new PostAuthTask(this, reqId), "PostAuthenticateS" + reqId);
        authWorker.start();
    }

    @Override
    public void rejectUsername(int reqId) {
        loginInProgress = false;
        // Under a guard, a connection that canReconnect is disconnected with the
        // "Demo_not_available" text instead of getting the bad-user failure; without a guard the
        // bad-user failure is always reported.
        if (Endpoint.getGuard() != null) {
            if (JTSAuthConnection.canReconnect(connection))
                connection.disconnectWithMessage(reqId, Localizer.getString("Demo_not_available"));
            else
                JTSAuthConnection.handleAuthFailure(connection, reqId, Localizer.getString("BadUsername"), null, null, null, 1);
        } else {
            JTSAuthConnection.handleAuthFailure(connection, reqId, Localizer.getString("BadUsername"), null, null, null, 1);
        }
        authState = JTSAuthConnection.AuthClientState.DONE;
    }

    @Override
    public void rejectPassword(int reqId) {
        loginInProgress = false;
        // Same structure as rejectUsername, but the reconnectable case reports "Demo_bad_password"
        // through handleAuthFailure rather than disconnecting directly.
        if (Endpoint.getGuard() != null) {
            if (JTSAuthConnection.canReconnect(connection))
                JTSAuthConnection.handleAuthFailure(connection, reqId, Localizer.getString("Demo_bad_password"), null, null, null, 1);
            else
                JTSAuthConnection.handleAuthFailure(connection, reqId, Localizer.getString("BadUsername"), null, null, null, 1);
        } else {
            JTSAuthConnection.handleAuthFailure(connection, reqId, Localizer.getString("BadUsername"), null, null, null, 1);
        }
        authState = JTSAuthConnection.AuthClientState.DONE;
    }

    @Override
    public void notifyUpdate(int reqId) {
        JTSAuthConnection.getParams(connection).handleUpdate(reqId);
    }

    @Override
    public void notifyFailed(int reqId) {
        loginInProgress = false;
        // A failure notice makes the connection start a download for reqId before the state
        // becomes DONE.
        connection.startDownload(reqId);
        authState = JTSAuthConnection.AuthClientState.DONE;
    }

    @Override
    public void notifyStatus(int reqId) {
        loginInProgress = false;
        // A status notice terminates the request on the connection and ends the authentication
        // state.
        connection.terminate(reqId);
        authState = JTSAuthConnection.AuthClientState.DONE;
    }

    @Override
    public void recordTime(long startTime) {
        // Pairs the given start time with the current server clock time for the login timer.
        obtator.jauthentication.LoginTimer.record(startTime, obtator.jauthentication.ServerClock.now());
    }

    @Override
    public void onEvent(AuthStateListener event) {
        loginInProgress = false;
        JTSAuthConnection.getParams(connection).onSession(event);
    }

    @Override
    public void onDetailedEvent(int reqId, AuthStateListener event, String userId, Date expirationTime, ChallengeUi custAttributes, boolean transferFlag, String details) {
        loginInProgress = false;
        JTSAuthConnection.getParams(connection).onSessionStarted(reqId, event, userId, expirationTime, custAttributes, transferFlag, details);
    }

    /**
     * complete authentication with a message
     *
     * @param reqId - requets id associated with the message
     * @param attrs - requets attributes, optional
     * @param msg   - message
     */
    @Override
    public void handleLogin(int reqId, ChallengeUi attrs, final String msg) {
        // Session tokens are cleared first in every case, guard or not.
        AuthenticationHandler.clearSessionTokens();
        // Under a guard the current handler is disposed, the login is marked in progress and the
        // connection is stopped before the rejection is reported.
        if (Endpoint.getGuard() != null) {
            if (JTSAuthConnection.getHandler(connection) != null) {
                JTSAuthConnection.getHandler(connection).dispose();
            }
            //suppress secondary errors
            loginInProgress = true;
            connection.stop(false);
        }

        final LoginListener params = JTSAuthConnection.getParams((Endpoint.getGuard() != null) ? connection : connection);

        if (Endpoint.getGuard() != null) {
            // The reconnect policy is reset only when the backup strategy is off and a policy
            // exists.
            if (!params.getBackupStrategy().on()) {
                JTSAuthConnection conn = Endpoint.getGuard() != null ? connection : connection;
                if (conn.getReconnectPolicy() != null) {
                    conn.getReconnectPolicy().reset();
                }
            }
            // The "SUPPRESS_MESSAGE_BOX" text goes through reportError, which disconnects and sets
            // DONE; the msg argument itself is passed on only by onLoginRejected below.
            reportError(reqId, "SUPPRESS_MESSAGE_BOX");
        }

        // Reached in every case, after any stopping and resetting above.
        JTSAuthConnection.getParams(connection).onLoginRejected(reqId, attrs, msg);
    }

    /**
     * complete authentication with warning
     *
     * @param reqId       - request id associated with the message
     * @param attributes  - request attributes
     * @param description - description message
     */
    @Override
    public void handleLoginWarn(int reqId, ChallengeUi attributes, final String description) {
        // Unlike handleLogin, this path does not mark the login in progress.
        AuthenticationHandler.clearSessionTokens();
        if (Endpoint.getGuard() != null) {
            if (JTSAuthConnection.getHandler(connection) != null) {
                JTSAuthConnection.getHandler(connection).dispose();
            }
            //suppress secondary errors
            connection.stop(false);
        }

        // The backup-strategy flag decides the policy reset; under a guard it is then replaced by
        // the bridge's enabled state, and that final value decides whether a failure is reported.
        // For example, guard set, backup off and bridge enabled resets the policy, reports no
        // failure and still delivers the warning.
        boolean on = JTSAuthConnection.getParams(connection).getBackupStrategy().on();
        if (Endpoint.getGuard() != null) {
            if (!on) {
                ThrottleGate gate = connection.getReconnectPolicy();
                if (gate != null) {
                    gate.reset();
                }
            }
            on = ServerState.getBridge().isEnabled();
        }

        if (!on) {
            // reportFailure also moves the state to DONE.
            reportFailure(reqId, new AuthFailure("SUPPRESS_MESSAGE_BOX", true, 15));
        }
        // The description is always delivered with the WARNING message type code, whether or not a
        // failure was reported.
        JTSAuthConnection.getParams(connection).onMessage(reqId, attributes, MessageType.WARNING.code(), description);
    }

    @Override
    public void runAfterAuth(Runnable runnable, ChallengeUi attrs) {
        loginInProgress = false;
        // The runnable is handed to the params object together with the attributes; this method
        // does not run it itself.
        JTSAuthConnection.getParams(connection).runWhenReady(runnable, attrs);
    }

    @Override
    public void handleStatus(int reqId, ChallengeUi attrs) {
        JTSAuthConnection.getParams(connection).onStatusChanged(reqId, attrs);
    }

    @Override
    public boolean isProxied() {
        // Under a guard, proxied needs the params object to be an AuthClient and that client to
        // say it is proxied; without a guard, being an AuthClient is enough. Many methods here use
        // this as their gate.
        if (Endpoint.getGuard() != null) {
            if (!(JTSAuthConnection.getParams(connection) instanceof AuthClient)) {
                return false;
            }
            return ((AuthClient) JTSAuthConnection.getParams(connection)).isProxied();
        }
        return JTSAuthConnection.getParams(connection) instanceof AuthClient;
    }

    @Override
    public TokenType getTokenType() {
        // Without a guard no question is asked and the result is PWD; under a guard an unproxied
        // handler logs a warning and also returns PWD.
        if (Endpoint.getGuard() != null) {
            if (isProxied()) {
                return ((AuthClient) JTSAuthConnection.getParams(connection)).getTokenType();
            }
            JTSAuthConnection.getLogger().warn("Incorrect authentication mode, no token");
        }
        return TokenType.PWD;
    }

    @Override
    public AuthenticationOptions getAuthParams() {
        // The result is null without a guard, and also under a guard when unproxied.
        if (Endpoint.getGuard() != null) {
            if (isProxied())
                return ((AuthClient) JTSAuthConnection.getParams(connection)).getAuthParams();
            JTSAuthConnection.getLogger().warn("Incorrect authentication mode, no auth params");
        }
        return null;
    }

    @Override
    public AuthOption getAuthInfo() {
        // Under a guard an unproxied handler reads the current login context; in every other case
        // the params object is cast to AuthClient and asked.
        if (Endpoint.getGuard() != null && !isProxied())
            return LoginContextHolder.current().getAuthInfo();
        return ((AuthClient) JTSAuthConnection.getParams(connection)).getAuthInfo();
    }

    @Override
    public void reportFailed(int reqId, String params) {
        // The gate is the reverse of most methods: forwarded when there is no guard or when
        // proxied, and only logged under a guard when unproxied.
        if (Endpoint.getGuard() == null || isProxied()) {
            ((AuthClient) JTSAuthConnection.getParams(connection)).reportFailed(reqId, params);
        } else {
            JTSAuthConnection.getLogger().warn("Incorrect authentication mode:" + params);
        }
    }

    @Override
    public boolean isSessionAlive(int reqId, byte[] sessionId) {
        // Forwarded only under a guard when proxied; every other case logs and answers false.
        if (Endpoint.getGuard() != null && isProxied()) {
            return ((AuthClient) JTSAuthConnection.getParams(connection)).isSessionAlive(reqId, sessionId);
        } else {
            JTSAuthConnection.getLogger().warn("Incorrect authentication mode sessioID:" + reqId + ":" + sessionId);
            return false;
        }
    }

    @Override
    public void setLoginParams(LoginConfig params) {
        LoginListener clientParams = Endpoint.getGuard() != null ? JTSAuthConnection.getParams(connection) : JTSAuthConnection.getParams(connection);

        // Under a guard an AuthClient params object gets the config first; in all cases the params
        // object's login view then copies from it.
        if (Endpoint.getGuard() != null && clientParams instanceof AuthClient) {
            ((AuthClient) JTSAuthConnection.getParams(connection)).setLoginParams(params);
        }
        JTSAuthConnection.getParams(connection).getLoginView().copyFrom(params);
    }

    @Override
    public String getDescription() {
        // A proxied handler yields "proxy for " followed by the host and port, an unproxied one
        // just the host and port.
        String proxy = isProxied() ? "proxy for " : "";
        return proxy + connection.hostPort();
    }

    @Override
    public String getAccountName() {
        LoginSession model = Endpoint.getGuard() != null ? JTSAuthConnection.getParams(connection).getLoginModel() : JTSAuthConnection.getParams(connection).getLoginModel();
        // Under a guard a missing model or account yields null instead of an exception; without a
        // guard both are dereferenced directly.
        AccountInfo authInfo = Endpoint.getGuard() != null ? ((model == null) ? null : model.getAccount()) :
                model.getAccount();
        return (Endpoint.getGuard() != null) ? ((authInfo == null) ? null : authInfo.getName()) : authInfo.getName();
    }

    @Override
    public boolean isSessionOpen() {
        // Without a guard the answer is isProxied itself; under a guard a proxied handler asks the
        // params object, and an unproxied one answers true.
        boolean alive = isProxied();
        if (Endpoint.getGuard() != null) {
            alive = alive ? ((AuthClient) JTSAuthConnection.getParams(connection)).isSessionOpen() : true;
        }
        return alive;
    }

    @Override
    public String getProductUser() {
        // getProductUser, isPrinted and getLocale all return null under a guard when unproxied; in
        // every other case they ask the params object cast to AuthClient.
        if (Endpoint.getGuard() != null && !isProxied())
            return null;
        return ((AuthClient) JTSAuthConnection.getParams(connection)).getProductUser();
    }

    @Override
    public Boolean isPrinted() {
        if (Endpoint.getGuard() != null && !isProxied())
            return null;
        return ((AuthClient) JTSAuthConnection.getParams(connection)).isPrinted();
    }

    @Override
    public Locale getLocale() {
        if (Endpoint.getGuard() != null && !isProxied())
            return null;
        return ((AuthClient) JTSAuthConnection.getParams(connection)).getLocale();
    }

    @Override
    public boolean isFlagSet() {
        return flagSet;
    }

    @Override
    public void setFlagSet(boolean flagSet) {
        this.flagSet = flagSet;
    }

    @Override
    public void reportFailureMessage(int reqId, String badMessage) {
        // Unlike the other failure reports, this one passes Integer.valueOf(0) as the fifth
        // argument of handleAuthFailure instead of null.
        JTSAuthConnection.handleAuthFailure(connection, reqId, badMessage, null, Integer.valueOf(0), null, Integer.MAX_VALUE);
        authState = JTSAuthConnection.AuthClientState.DONE;
    }

    @Override
    public boolean isLoginInProgress() {
        return loginInProgress;
    }

    @Override
    public CipherStatus getCipherStatus() {
        return connection.getCipherStatus();
    }

    @Override
    public boolean isAuthenticatedSession() {
        // Answers with the params object's isPaused state.
        return JTSAuthConnection.getParams(connection).isPaused();
    }

    @Override
    public boolean isTokenAvailable() {
        return JTSAuthConnection.getParams(connection).isInitialized();
    }

    @Override
    public String getSessionId() {
        // The session id is the params object's server name, and getSessionName below gives its
        // account id.
        return JTSAuthConnection.getParams(connection).getServerName();
    }

    @Override
    public String getSessionName() {
        return JTSAuthConnection.getParams(connection).getAccountId();
    }

    @Override
    public boolean isConnectedOk() {
        LoginListener params = JTSAuthConnection.getParams(connection);
        // Connected-ok is read from the params object's isSecure.
        return params.isSecure();
    }

    @Override
    public void markClosed() {
        // Set once here; no method in this class clears it.
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void onPaperUser(String userName) {
        // Under a guard a blank paper user name is ignored; without a guard even a blank name goes
        // on.
        if (Endpoint.getGuard() != null && StringUtils.isBlank(userName)) {
            return;
        }
        String prodUser = JTSAuthConnection.getLoginInfo((Endpoint.getGuard() != null) ? connection : connection).getLogin();
        // Under a guard, a blank product user falls back to the original user, which then becomes the
        // IniFile key below.
        if (Endpoint.getGuard() != null && StringUtils.isBlank(prodUser))
            prodUser = JTSAuthConnection.getLoginInfo((Endpoint.getGuard() != null) ? connection : connection).getOriginalUser();

        // The log line carries fixed text without either name; the names are written only to the
        // audit log, and only when logging and auditing are both enabled.
        JTSAuthConnection.getLogger().info("CCP sent paperUser NOT PRINTED for prodUser NOT PRINTED");

        LoginListener clientParams = JTSAuthConnection.getParams(connection);

        if (clientParams.getLoginModel().isLoggingEnabled()) {
            if (JTSAuthConnection.getParams(connection).getLoginModel().isAuditEnabled()) {
                obtator.jauthentication.AuditLog.write(String.format("CCP sent paperUser %s for prodUser %s", userName, prodUser), "CCP",
                        true);
            }
        }

        // The order is: show the message, update the login info through applyUserName, then store
        // CredentialCodec.encode("S" + userName) in the IniFile under the product user's key. A
        // paper user "abc" stores the encoded "Sabc".
        JTSAuthConnection.getParams(connection).showMessage(userName);
        applyUserName(userName);
        IniFile.put(prodUser, CredentialCodec.encode("S" + userName));
    }

    private void applyUserName(String userName) {
        // Under a guard in simulated-trading mode, a linked LoginConfig is built with the paper
        // user name, a null second argument and the server name, then given the account name, the
        // linked user and the trading-enabled setting; otherwise only the trade login is set. Both
        // paths end by pushing the login info through setLoginParams.
        if (Endpoint.getGuard() != null && isConnecting()) {
            String demo = JTSAuthConnection.getLoginInfo(connection).getLinkedUser();

            LoginConfig config = new LoginConfig(userName, null, JTSAuthConnection.getLoginInfo(connection).getServerName());

            config.setAccountName(JTSAuthConnection.getLoginInfo(connection).getAccountName());
            config.setUserName(demo);
            config.setTradingEnabled(JTSAuthConnection.getLoginInfo(connection).getTradingEnabled());

            JTSAuthConnection.getLoginInfo(connection).setLinkedConfig(config);
        } else {
            JTSAuthConnection.getLoginInfo(connection).setTradeLogin(userName);
        }
        setLoginParams(JTSAuthConnection.getLoginInfo(connection));
    }

    @Override
    public void onAliasLogin(String userNameFromAlias) {
        if (Endpoint.getGuard() != null && StringUtils.isBlank(userNameFromAlias))
            return;
        JTSAuthConnection.getLogger().info("CCP sent userNameFromAlias='REAL USER NAME' for alias 'LOGIN NAME'");
        // The login is updated before it is read back, so prodUser, the IniFile key, reflects
        // setLoginIfNoAlias.
        JTSAuthConnection.getLoginInfo((Endpoint.getGuard() != null) ? connection : connection).setLoginIfNoAlias(userNameFromAlias);
        String prodUser = Endpoint.getGuard() != null ? JTSAuthConnection.getLoginInfo(connection).getLogin() :
                JTSAuthConnection.getLoginInfo(connection).getLogin();
        IniFile.put(prodUser, CredentialCodec.encode("S" + userNameFromAlias));
        setLoginParams(JTSAuthConnection.getLoginInfo((Endpoint.getGuard() != null) ? connection : connection));
    }

    @Override
    public void onSessionChange(boolean isProxy) {
        // Under a guard the method goes on only when isProxy is true, the login info is linked and
        // isConnecting differs from isProxy, which means only when not in simulated-trading mode.
        // Without a guard it always goes on.
        if (Endpoint.getGuard() != null) {
            if (!isProxy)
                return;
            boolean connecting = Endpoint.getGuard() != null ? JTSAuthConnection.getLoginInfo(connection).isLinked() : true;
            if (!connecting)
                return;
            if (Endpoint.getGuard() != null)
                connecting = isConnecting();
            if (connecting == isProxy)
                return;
        }

        // The product login is read before the linked config is replaced, and then becomes that
        // config's user name.
        String prodUser = JTSAuthConnection.getLoginInfo(Endpoint.getGuard() != null ? connection : connection).getLogin();

        // The new linked config starts from the original user and server name; the trade login is
        // cleared right after it is set.
        LoginConfig config = new LoginConfig(JTSAuthConnection.getLoginInfo(connection).getOriginalUser(), null, JTSAuthConnection.getLoginInfo(connection).getServerName());
        config.setAccountName(JTSAuthConnection.getLoginInfo(connection).getAccountName());
        config.setUserName(prodUser);
        JTSAuthConnection.getLoginInfo(connection).setLinkedConfig(config);
        JTSAuthConnection.getLoginInfo(connection).setTradeLogin((String) null);
        setLoginParams(JTSAuthConnection.getLoginInfo((Endpoint.getGuard() != null) ? connection : connection));

        // The session handler is updated last, with the login info after all the changes above.
        JTSAuthConnection.getSessionHandler((Endpoint.getGuard() != null) ? connection : connection).update(JTSAuthConnection.getLoginInfo((Endpoint.getGuard() != null) ? connection : connection));
    }

    // ---- called by the connection ----

    /**
     * The context the default challenge UI works with: this handler.
     */
    AuthProxyConnection getAuthContext() {
        return this;
    }

    /**
     * The key that names this login session on the server (a restart session id or the encoded
     * start time).
     */
    String getSessionKey() {
        return userName;
    }

    /**
     * Turns the launcher's own encryption of the login phase on or off for the session.
     */
    void enableEncryption(int sessionId, boolean enable) {
        // Logs the change, then stores it through setEncrypted, so isEncrypted reflects it.
        JTSAuthConnection.getLogger().info("Own encryption " + (enable ? "on" : "off") + " for session " + sessionId);
        setEncrypted(enable);
    }

    /**
     * Shows the seconds left for the authentication on the splash.
     */
    void startCountdown(int seconds) {
        // The countdown is shown only for an interactive login.
        if (JTSAuthConnection.getParams(connection).isInteractive()) {
            WelcomeDialogs.setCountdown(seconds);
        }
    }

    void onAuthenticationStarted() {
        // Same effect as setAuthState: the state becomes AUTH.
        setAuthState();
    }

    /**
     * A silent login shows no message for a socket broken before the authentication.
     */
    @Override
    public boolean isReconnectSilent() {
        return JTSAuthConnection.getParams(connection).isSilent();
    }

    /**
     * True for a paper (simulated trading) login, as the statistics want to know.
     */
    boolean getSessionInfo() {
        return isConnecting();
    }

    /**
     * After a disconnect: shows the seconds until the reconnect.
     */
    void startSession(int reconnectSeconds) {
        // Zero or negative seconds show nothing, as does a non-interactive login.
        if (reconnectSeconds > 0 && JTSAuthConnection.getParams(connection).isInteractive()) {
            WelcomeDialogs.setCountdown(reconnectSeconds);
        }
    }

    /**
     * The account text shown for a user: the user name itself.
     */
    String getAccountPattern() {
        return ACCOUNT_PATTERN;
    }

    /**
     * The login changed identity (paper or not): the simulated-trading flag follows it.
     */
    void update(LoginConfig config) {
        // Only asks the connection to update its simulated-trading mode; the config argument is
        // not read here.
        connection.updateSimulatedTradingMode();
    }

    // ---- read by the authentication dispatcher ----

    @Override
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    public boolean isEncrypted() {
        return encrypted;
    }

    @Override
    public ReadOnlyLaunchController getReadOnlyClient() {
        return readOnlyState;
    }

    @Override
    public boolean isReadOnlyMode() {
        return readOnlyState.isReadOnlyMode();
    }

    /**
     * The password is never sent in the connect request: the SRP exchange reads it from the
     * login config.
     */
    @Override
    public String getPassword() {
        return null;
    }

    /**
     * The paper-trading choice of the window: the login is mapped to its paper account.
     */
    @Override
    public boolean isFarmLogin() {
        return isConnecting();
    }

    @Override
    public String getLocaleName() {
        Locale locale = getLocale();
        // Null whenever getLocale is null, including the guarded unproxied case; otherwise the
        // Locale's toString, such as "en_US".
        return locale == null ? null : locale.toString();
    }

    @Override
    public boolean isRetryAllowed() {
        // Retrying needs a retry count above 1: a count of 1 gives false, 2 gives true.
        return JTSAuthConnection.getParams(connection).getRetryCount() > 1;
    }

    /**
     * True when the session runs over SSL.
     */
    @Override
    public boolean isSslSession() {
        return connection.getServer().isSsl();
    }

    @Override
    public String getStatusText() {
        // No status text is ever supplied.
        return null;
    }

    @Override
    public String getErrorText() {
        return connection.getLastConnectionError();
    }

    /**
     * A demo login (its e-mail is kept as the server name) sends its e-mail and demo type.
     */
    @Override
    public obtator.jclient.UserProfile getClient() {
        LoginConfig login = JTSAuthConnection.getLoginInfo(connection);
        // The connection's login info serves as the profile only when it exists and has a server
        // name; otherwise the result is null.
        return login != null && login.hasServerName() ? login : null;
    }
}
