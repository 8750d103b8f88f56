package obtator.jconnection;

import java.util.Date;
import java.util.Locale;

import obtator.jauthentication.AbstractAuthClient;
import obtator.jauthentication.AuthClient;
import obtator.jauthentication.AuthData;
import obtator.jauthentication.AuthError;
import obtator.jauthentication.AuthInfo;
import obtator.jauthentication.AuthenticationHandler;
import obtator.jauthentication.AuthenticationOptions;
import obtator.jauthentication.MessageType;
import obtator.jauthentication.RequestAttributes;
import obtator.jauthentication.SessionEvent;
import obtator.jauthentication.TokenType;
import obtator.jauthentication.crypt.CipherStatus;
import obtator.ji18n.Localizer;
import obtator.iserver.ServerState;
import obtator.jclient.ClientConfig;
import obtator.jclient.login.AccountInfo;
import obtator.jclient.login.CredentialCodec;
import obtator.jclient.login.LoginConfig;
import obtator.jclient.login.LoginContext;
import obtator.jclient.login.LoginSession;
import obtator.jclient.readonly.ReadOnlyState;
import obtator.jsetting.IniFile;
import obtator.jutils.NamedThread;
import obtator.jutils.StringUtils;

/**
 * implements a callback for connection, forwards any call to the
 * original client connection for proxied connections
 */
class AuthProxyConnection extends AbstractAuthClient implements AuthClient {
    /**
     * Starts as DONE, so isAuthenticating is false until setAuthState or setInitState is called.
     */
    private JTSAuthConnection.AuthClientState authState = JTSAuthConnection.AuthClientState.DONE;
    final AuthConnection connection;
    /**
     * Plain holder for the AuthClient flag. Nothing in this class reads it except isFlagSet.
     */
    private boolean flagSet;
    /**
     * Cleared by every terminal login callback. handleLogin sets it while it tears the connection
     * down, to suppress secondary errors.
     */
    private boolean loginInProgress;
    private final ReadOnlyState readOnlyState = new ReadOnlyState();
    private boolean closed;
    private final String userName;

    private AuthProxyConnection(AuthConnection connection, String userName) {
        this.connection = connection;
        this.userName = userName;
    }

    /**
     * The user name is derived from the cookie instead of being passed in directly.
     */
    private AuthProxyConnection(AuthConnection connection, long cookie) {
        this.connection = connection;
        this.userName = obtator.jauthentication.CookieCodec.decode(cookie);
    }

    @Override
    public void disconnect() {
        // A failure to send the disconnect message is only logged. The params are marked stopped
        // regardless, so a broken socket still ends the session.
        try {
            connection.sendMessage(connection.getConnectionId(), DisconnectReason.DISCONNECT_BY_DESIGN);
        } catch (Exception e) {
            AuthConnection.getLogger().error(e);
        }
        AuthConnection.getParams(connection).setStopped(true);
    }

    @Override
    public boolean isReady() {
        return AuthConnection.getParams(connection).isConnected();
    }

    @Override
    public boolean isConnecting() {
        return AuthConnection.isSimulatedTradingMode(connection);
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public boolean isSessionValid() {
        return LoginConfig.isValid(AuthConnection.getLoginInfo(connection));
    }

    @Override
    public void reportCode(int code) {
        AuthConnection.getParams(connection).reportCode(code);
    }

    @Override
    public ClientConfig getConfig() {
        return AuthConnection.getParams(connection).getClientConfig();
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
        // When proxied under a guard, the answer comes from the wrapped client, but only while
        // this proxy is still in INIT. In AUTH or DONE it is false.
        if (Endpoint.getGuard() != null && isProxied())
            return authState == JTSAuthConnection.AuthClientState.INIT ? ((AuthClient) AuthConnection.getParams(connection)).isAuthenticating() : false;
        return authState == JTSAuthConnection.AuthClientState.AUTH;
    }

    @Override
    public void onConnected() {
        // Under a guard, a non-proxied connection ignores the connect callback. Without a guard,
        // the params are always cast to AuthClient here.
        if (Endpoint.getGuard() != null && !isProxied()) {
            return;
        }
        ((AuthClient) AuthConnection.getParams(connection)).onConnected();
    }

    @Override
    public void reportError(final int reqId, final String errorMessage) {
        connection.disconnectWithMessage(reqId, errorMessage);
        // The state is set to DONE after the disconnect call, so it still reads as authenticating
        // while the error is reported.
        authState = JTSAuthConnection.AuthClientState.DONE;
    }

    @Override
    public void reportFailure(final int reqId, AuthError code) {
        // Every reportFailure variant ends in DONE, whatever handleAuthFailure does.
        AuthConnection.handleAuthFailure(connection, reqId, null, code, null, null, Integer.MAX_VALUE);
        authState = JTSAuthConnection.AuthClientState.DONE;
    }

    @Override
    public void reportFailureWith(final int reqId, AuthError code, AuthData authData) {
        AuthConnection.handleAuthFailure(connection, reqId, null, code, null, authData, Integer.MAX_VALUE);
        authState = JTSAuthConnection.AuthClientState.DONE;
    }

    @Override
    public void forwardError(int reqId, String message, int code) {
        if (Endpoint.getGuard() != null && isProxied()) {
            ((AuthClient) AuthConnection.getParams(connection)).forwardError(reqId, message, code);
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
        // Cleared before the lock is taken, so the flag is reset even when the login is aborted
        // below.
        loginInProgress = false;
        synchronized (connection) {
            // Both checks and the DONE transition happen under the connection lock, so a reconnect
            // cannot slip in between them.
            if (Endpoint.getGuard() != null && !connection.isConnected()) {
                AuthConnection.getLogger().error("Can't complete login, not connected:" + reqId);
                return;
            }
            // A reqId that no longer matches the current connection id means the request belongs
            // to an earlier connection. Finishing it would act on the wrong session.
            if (reqId != connection.getConnectionId()) {
                AuthConnection.getLogger().error("Can't continue login, reconnection occurred. Aborted:" + reqId);
                return;
            }
            authState = JTSAuthConnection.AuthClientState.DONE;
        }
        // Post-authentication work runs on its own thread, outside the lock, so this callback
        // returns at once. The thread name carries the reqId, e.g. PostAuthenticateS42 for request
        // 42.
        NamedThread authWorker;
        authWorker = new NamedThread(new PostAuthTask(this, reqId), "PostAuthenticateS" + reqId);
        authWorker.start();
    }

    @Override
    public void rejectUsername(int reqId) {
        loginInProgress = false;
        // Under a guard, a connection that can reconnect gets a disconnect with a message.
        // Otherwise it goes through the normal bad-username failure path.
        if (Endpoint.getGuard() != null) {
            if (AuthConnection.canReconnect(connection))
                connection.disconnectWithMessage(reqId, Localizer.getString("Demo_not_available"));
            else
                AuthConnection.handleAuthFailure(connection, reqId, Localizer.getString("BadUsername"), null, null, null, 1);
        } else {
            AuthConnection.handleAuthFailure(connection, reqId, Localizer.getString("BadUsername"), null, null, null, 1);
        }
        authState = JTSAuthConnection.AuthClientState.DONE;
    }

    @Override
    public void rejectPassword(int reqId) {
        loginInProgress = false;
        // Under a guard, a reconnectable connection reports the demo bad-password text. Every
        // other case reports BadUsername.
        if (Endpoint.getGuard() != null) {
            if (AuthConnection.canReconnect(connection))
                AuthConnection.handleAuthFailure(connection, reqId, Localizer.getString("Demo_bad_password"), null, null, null, 1);
            else
                AuthConnection.handleAuthFailure(connection, reqId, Localizer.getString("BadUsername"), null, null, null, 1);
        } else {
            AuthConnection.handleAuthFailure(connection, reqId, Localizer.getString("BadUsername"), null, null, null, 1);
        }
        authState = JTSAuthConnection.AuthClientState.DONE;
    }

    @Override
    public void notifyUpdate(int reqId) {
        AuthConnection.getParams(connection).handleUpdate(reqId);
    }

    @Override
    public void notifyFailed(int reqId) {
        // This callback ends the login with a download started for the request, not with a failure
        // report.
        loginInProgress = false;
        connection.startDownload(reqId);
        authState = JTSAuthConnection.AuthClientState.DONE;
    }

    @Override
    public void notifyStatus(int reqId) {
        loginInProgress = false;
        connection.terminate(reqId);
        authState = JTSAuthConnection.AuthClientState.DONE;
    }

    @Override
    public void recordTime(long startTime) {
        obtator.jauthentication.LoginTimer.record(startTime, obtator.jauthentication.ServerClock.now());
    }

    @Override
    public void onEvent(SessionEvent event) {
        loginInProgress = false;
        AuthConnection.getParams(connection).onSession(event);
    }

    @Override
    public void onDetailedEvent(int reqId, SessionEvent event, String userId, Date expirationTime, RequestAttributes custAttributes, boolean transferFlag, String details) {
        loginInProgress = false;
        AuthConnection.getParams(connection).onSessionStarted(reqId, event, userId, expirationTime, custAttributes, transferFlag, details);
    }

    /**
     * complete authentication with a message
     *
     * @param reqId - requets id associated with the message
     * @param attrs - requets attributes, optional
     * @param msg   - message
     */
    @Override
    public void handleLogin(int reqId, RequestAttributes attrs, final String msg) {
        // Order matters here. The handler is reset and disposed, and the connection stopped,
        // before the rejection is reported. Otherwise the teardown would raise further error
        // dialogs.
        AuthenticationHandler.reset();
        if (Endpoint.getGuard() != null) {
            if (AuthConnection.getHandler(connection) != null) {
                AuthConnection.getHandler(connection).dispose();
            }
            //suppress secondary errors
            loginInProgress = true;
            connection.stop(false);
        }

        final ConnectionParams params = AuthConnection.getParams((Endpoint.getGuard() != null) ? connection : connection);

        if (Endpoint.getGuard() != null) {
            // The reconnect policy is reset only when no backup strategy is on. With a backup
            // strategy, its existing state is kept.
            if (!params.getBackupStrategy().on()) {
                AuthConnection conn = Endpoint.getGuard() != null ? connection : connection;
                if (conn.getReconnectPolicy() != null) {
                    conn.getReconnectPolicy().reset();
                }
            }
            // reportError disconnects and moves the state to DONE. onLoginRejected below is still
            // called afterwards in every mode.
            reportError(reqId, "SUPPRESS_MESSAGE_BOX");
        }

        AuthConnection.getParams(connection).onLoginRejected(reqId, attrs, msg);
    }

    /**
     * complete authentication with warning
     *
     * @param reqId       - request id associated with the message
     * @param attributes  - request attributes
     * @param description - description message
     */
    @Override
    public void handleLoginWarn(int reqId, RequestAttributes attributes, final String description) {
        AuthenticationHandler.reset();
        if (Endpoint.getGuard() != null) {
            if (AuthConnection.getHandler(connection) != null) {
                AuthConnection.getHandler(connection).dispose();
            }
            //suppress secondary errors
            connection.stop(false);
        }

        // Under a guard, this value first decides the reconnect reset. It is then replaced by the
        // server state, so it means two things in sequence.
        boolean on = AuthConnection.getParams(connection).getBackupStrategy().on();
        if (Endpoint.getGuard() != null) {
            if (!on) {
                ThrottleGate gate = connection.getReconnectPolicy();
                if (gate != null) {
                    gate.reset();
                }
            }
            on = ServerState.getInstance().isEnabled();
        }

        // The failure is reported only when the flag is off. The warning message itself is always
        // delivered.
        if (!on) {
            reportFailure(reqId, new AuthError("SUPPRESS_MESSAGE_BOX", true, 15));
        }
        AuthConnection.getParams(connection).onMessage(reqId, attributes, MessageType.WARNING.code(), description);
    }

    @Override
    public void runAfterAuth(Runnable runnable, RequestAttributes attrs) {
        loginInProgress = false;
        AuthConnection.getParams(connection).runWhenReady(runnable, attrs);
    }

    @Override
    public void handleStatus(int reqId, RequestAttributes attrs) {
        AuthConnection.getParams(connection).onStatusChanged(reqId, attrs);
    }

    @Override
    public boolean isProxied() {
        // Under a guard, a connection is proxied only if its params are an AuthClient that also
        // reports itself as proxied. Without a guard, being an AuthClient is enough.
        if (Endpoint.getGuard() != null) {
            if (!(AuthConnection.getParams(connection) instanceof AuthClient)) {
                return false;
            }
            return ((AuthClient) AuthConnection.getParams(connection)).isProxied();
        }
        return AuthConnection.getParams(connection) instanceof AuthClient;
    }

    @Override
    public TokenType getTokenType() {
        // Non-proxied connections under a guard fall back to password tokens and log a warning.
        if (Endpoint.getGuard() != null) {
            if (isProxied()) {
                return ((AuthClient) AuthConnection.getParams(connection)).getTokenType();
            }
            AuthConnection.getLogger().warn("Incorrect authentication mode, no token");
        }
        return TokenType.PWD;
    }

    @Override
    public AuthenticationOptions getAuthParams() {
        if (Endpoint.getGuard() != null) {
            if (isProxied())
                return ((AuthClient) AuthConnection.getParams(connection)).getAuthParams();
            AuthConnection.getLogger().warn("Incorrect authentication mode, no auth params");
        }
        return null;
    }

    @Override
    public AuthInfo getAuthInfo() {
        // Without a guard, the params are cast to AuthClient unconditionally. A non-AuthClient
        // there fails with a ClassCastException.
        if (Endpoint.getGuard() != null && !isProxied())
            return LoginContext.getInstance().getAuthInfo();
        return ((AuthClient) AuthConnection.getParams(connection)).getAuthInfo();
    }

    @Override
    public void reportFailed(int reqId, String params) {
        // Forwarding is skipped only under a guard when not proxied. In that case the report is
        // merely logged.
        if (Endpoint.getGuard() == null || isProxied()) {
            ((AuthClient) AuthConnection.getParams(connection)).reportFailed(reqId, params);
        } else {
            AuthConnection.getLogger().warn("Incorrect authentication mode:" + params);
        }
    }

    @Override
    public boolean isSessionAlive(int reqId, byte[] sessionId) {
        // Only a proxied connection under a guard can confirm a live session. All other cases
        // answer false.
        if (Endpoint.getGuard() != null && isProxied()) {
            return ((AuthClient) AuthConnection.getParams(connection)).isSessionAlive(reqId, sessionId);
        } else {
            AuthConnection.getLogger().warn("Incorrect authentication mode sessioID:" + reqId + ":" + sessionId);
            return false;
        }
    }

    @Override
    public void setLoginParams(LoginConfig params) {
        ConnectionParams clientParams = Endpoint.getGuard() != null ? AuthConnection.getParams(connection) : AuthConnection.getParams(connection);

        // A proxied client receives the config as well. The login view is updated in every case.
        if (Endpoint.getGuard() != null && clientParams instanceof AuthClient) {
            ((AuthClient) AuthConnection.getParams(connection)).setLoginParams(params);
        }
        AuthConnection.getParams(connection).getLoginView().setConfig(params);
    }

    @Override
    public String getDescription() {
        String proxy = isProxied() ? "proxy for " : "";
        return proxy + connection.hostPort();
    }

    @Override
    public String getAccountName() {
        LoginSession model = Endpoint.getGuard() != null ? AuthConnection.getParams(connection).getLoginModel() : AuthConnection.getParams(connection).getLoginModel();
        // Under a guard, a missing model or account yields null. Without a guard, both must be
        // present.
        AccountInfo authInfo = Endpoint.getGuard() != null ? ((model == null) ? null : model.getAccount()) :
                model.getAccount();
        return (Endpoint.getGuard() != null) ? ((authInfo == null) ? null : authInfo.getName()) : authInfo.getName();
    }

    @Override
    public boolean isSessionOpen() {
        // Without a guard, the session counts as open exactly when the connection is proxied.
        // Under a guard, a non-proxied connection always counts as open.
        boolean alive = isProxied();
        if (Endpoint.getGuard() != null) {
            alive = alive ? ((AuthClient) AuthConnection.getParams(connection)).isSessionOpen() : true;
        }
        return alive;
    }

    @Override
    public String getProductUser() {
        // Under a guard, non-proxied connections have no product user, printed flag or locale, and
        // return null.
        if (Endpoint.getGuard() != null && !isProxied())
            return null;
        return ((AuthClient) AuthConnection.getParams(connection)).getProductUser();
    }

    @Override
    public Boolean isPrinted() {
        if (Endpoint.getGuard() != null && !isProxied())
            return null;
        return ((AuthClient) AuthConnection.getParams(connection)).isPrinted();
    }

    @Override
    public Locale getLocale() {
        if (Endpoint.getGuard() != null && !isProxied())
            return null;
        return ((AuthClient) AuthConnection.getParams(connection)).getLocale();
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
    public ReadOnlyState getReadOnlyState() {
        return readOnlyState;
    }

    @Override
    public void reportFailureMessage(int reqId, String badMessage) {
        // Unlike the other failure reports, this one passes an explicit 0 in addition to the
        // message.
        AuthConnection.handleAuthFailure(connection, reqId, badMessage, null, Integer.valueOf(0), null, Integer.MAX_VALUE);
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
        return AuthConnection.getParams(connection).isPaused();
    }

    @Override
    public boolean isTokenAvailable() {
        return AuthConnection.getParams(connection).isInitialized();
    }

    @Override
    public String getSessionId() {
        return AuthConnection.getParams(connection).getServerName();
    }

    @Override
    public String getSessionName() {
        return AuthConnection.getParams(connection).getAccountId();
    }

    @Override
    public boolean isConnectedOk() {
        ConnectionParams params = AuthConnection.getParams(connection);
        return params.isSecure();
    }

    @Override
    public void markClosed() {
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void onPaperUser(String userName) {
        // Under a guard, a blank paper user is ignored entirely, and nothing is stored or shown.
        if (Endpoint.getGuard() != null && StringUtils.isBlank(userName)) {
            return;
        }
        String prodUser = AuthConnection.getLoginInfo((Endpoint.getGuard() != null) ? connection : connection).getProdUser();
        // Under a guard, a blank product user falls back to the login name, which then becomes the
        // IniFile key below.
        if (Endpoint.getGuard() != null && StringUtils.isBlank(prodUser))
            prodUser = AuthConnection.getLoginInfo((Endpoint.getGuard() != null) ? connection : connection).getLoginName();

        // The regular log gets fixed placeholder text. The real names go only to the audit log,
        // when both logging and auditing are enabled.
        AuthConnection.getLogger().info("CCP sent paperUser NOT PRINTED for prodUser NOT PRINTED");

        ConnectionParams clientParams = AuthConnection.getParams(connection);

        if (clientParams.getLoginModel().isLoggingEnabled()) {
            if (AuthConnection.getParams(connection).getLoginModel().isAuditEnabled()) {
                obtator.jauthentication.AuditLog.write(String.format("CCP sent paperUser %s for prodUser %s", userName, prodUser), "CCP",
                        true);
            }
        }

        // The user name is applied to the login info before it is persisted. The stored value is
        // the name prefixed with "S" and encoded, keyed by the product user.
        AuthConnection.getParams(connection).showMessage(userName);
        applyUserName(userName);
        IniFile.put(prodUser, CredentialCodec.encode("S" + userName));
    }

    private void applyUserName(String userName) {
        // Under a guard while connecting, the paper user becomes the user of a new linked config.
        // It takes account, options and flag from the current login, with the linked user as user
        // name. Otherwise the paper user is set directly.
        if (Endpoint.getGuard() != null && isConnecting()) {
            String demo = AuthConnection.getLoginInfo(connection).getLinkedUser();

            LoginConfig config = new LoginConfig(userName, AuthConnection.getLoginInfo(connection).getOptions());

            config.setAccountId(AuthConnection.getLoginInfo(connection).getAccountId());
            config.setUserName(demo);
            config.setFlag(AuthConnection.getLoginInfo(connection).getFlag());

            AuthConnection.getLoginInfo(connection).setLinkedConfig(config);
        } else {
            AuthConnection.getLoginInfo(connection).setPaperUser(userName);
        }
        // Pushes the updated login info to the proxied client and the login view.
        setLoginParams(AuthConnection.getLoginInfo(connection));
    }

    @Override
    public void onAliasLogin(String userNameFromAlias) {
        // Under a guard, a blank alias result is ignored.
        if (Endpoint.getGuard() != null && StringUtils.isBlank(userNameFromAlias))
            return;
        AuthConnection.getLogger().info("CCP sent userNameFromAlias='REAL USER NAME' for alias 'LOGIN NAME'");
        AuthConnection.getLoginInfo((Endpoint.getGuard() != null) ? connection : connection).setUserNameFromAlias(userNameFromAlias);
        String prodUser = Endpoint.getGuard() != null ? AuthConnection.getLoginInfo(connection).getLoginName() :
                AuthConnection.getLoginInfo(connection).getLoginName();
        // Stored under the login name with the same "S" prefix as paper users.
        IniFile.put(prodUser, CredentialCodec.encode("S" + userNameFromAlias));
        setLoginParams(AuthConnection.getLoginInfo((Endpoint.getGuard() != null) ? connection : connection));
    }

    @Override
    public void onSessionChange(boolean isProxy) {
        // Under a guard, this proceeds only for a proxy change on a linked login while
        // isConnecting is false. Every other combination returns unchanged.
        if (Endpoint.getGuard() != null) {
            if (!isProxy)
                return;
            boolean connecting = Endpoint.getGuard() != null ? AuthConnection.getLoginInfo(connection).isLinked() : true;
            if (!connecting)
                return;
            if (Endpoint.getGuard() != null)
                connecting = isConnecting();
            if (connecting == isProxy)
                return;
        }

        String prodUser = AuthConnection.getLoginInfo(Endpoint.getGuard() != null ? connection : connection).getLoginName();

        // A linked config is rebuilt around the original user, with the login name as user name.
        // The paper user is cleared, so the login returns to the non-paper identity.
        LoginConfig config = new LoginConfig(AuthConnection.getLoginInfo(connection).getOriginalUser(), AuthConnection.getLoginInfo(connection).getOptions());
        config.setAccountId(AuthConnection.getLoginInfo(connection).getAccountId());
        config.setUserName(prodUser);
        AuthConnection.getLoginInfo(connection).setLinkedConfig(config);
        AuthConnection.getLoginInfo(connection).setPaperUser((String) null);
        setLoginParams(AuthConnection.getLoginInfo((Endpoint.getGuard() != null) ? connection : connection));

        // The session handler is refreshed last, after the login params have been pushed.
        AuthConnection.getSessionHandler((Endpoint.getGuard() != null) ? connection : connection).update(AuthConnection.getLoginInfo((Endpoint.getGuard() != null) ? connection : connection));
    }
}
