package obtator.jconnection;

import java.util.Date;

import obtator.gstat.GstatMessageManager;
import obtator.jauthentication.AuthenticationDispatcher;
import obtator.jauthentication.AuthFailure;
import obtator.jauthentication.AuthFailureDetails;
import obtator.jauthentication.AuthStateListener;
import obtator.jauthentication.ChallengeUi;
import obtator.jclient.ClientConfig;
import obtator.jclient.login.LoginConfig;
import obtator.jclient.login.LoginSession;
import obtator.trader.common.url.ConnectionUrlSettings;

/**
 * Receives login and authentication events and exposes the session state the login flow needs.
 */
public interface LoginListener {

	/**
	 * Timeout in milliseconds: 30000 is 30 seconds.
	 */
	public static final int TIMEOUT_MS=30000;

	/**
	 * Special message values; LoginMessages compares against these exact constants.
	 */
	public static final String SUPPRESS_MESSAGE_BOX="SUPPRESS_MESSAGE_BOX";

	public static final String LOGIN_CANCELLED="Login cancelled";

	/**
	 * Login state codes, from idle (0) to failed (4).
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_STARTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_RETRYING = 3;
	public static final int STATE_FAILED = 4;

	/**
	 * Pattern for time, date and zone, for example 14:05:09 03/07/2021 EST.
	 */
	public static final String TIMESTAMP_FORMAT = "HH:mm:ss MM/dd/yyyy z";

	public void onAuthStateChanged(final String reason, final Integer sessionId, final AuthFailureDetails status,
			final int retryCount, final AuthenticationDispatcher.AuthProcessState state);

	public void onAuthResult(final AuthFailure result, final Integer authId, final AuthFailureDetails status);

	public void onLockout();

	public void onPasswordExpired();

	public void setAuthenticating(final boolean value);

	/**
	 * Returns the status page connection for the given relaunch count.
	 */
	public Connection getStatusPage(int relaunchCount);

	public void setListener(final DisconnectDetails listener);

	public void onError(final int code, final String msg);

	public void reportCode(final int code);

	public void onSession(final AuthStateListener session);

	/**
	 * Called when a session starts, with the contract count, the session id, the last connection
	 * time and whether buttons are enabled.
	 */
	public void onSessionStarted(
			final int contractsCount,
			final AuthStateListener session,
			final String id,
			final Date lastConnection,
			final ChallengeUi close,
			final boolean enableButtons,
			final String moreMsg);

	public void onLoginRejected(final int contractsCount, final ChallengeUi close,final String moreInfo);

	public void onMessage(final int contractsCount, final ChallengeUi close, final String timeStr, final String msg);

	public void showMessage(final String msg);

	/**
	 * Runs the action once the challenge UI is ready.
	 */
	public void runWhenReady(final Runnable action, final ChallengeUi uic);

	public void onStatusChanged(final int contractsCount, final ChallengeUi close);

	public void setOffline(final boolean offline);

	/**
	 * Queues an action to run after login completes.
	 */
	public void runAfterLogin(final Runnable action);

	LoginSession getLoginModel();

	public String getUsername();

	public LoginConfig getLoginView();

	public boolean isConnected();

	public boolean isReadOnly();

	public boolean isDemo();

	public ClientConfig getClientConfig();

	public boolean isSecure();

	public void beginLogin();

	public void endLogin();

	public int getRetryCount();

	public HotBackupStrategy getBackupStrategy();

	public boolean isAutoReconnect();

	public boolean isAwaitingUserDecision();

	public boolean isTrialMode();

	boolean hasPendingLogin();

	/**
	 * Supplies the policy used to time out authentication.
	 */
	public AuthTimeoutStrategy getTimeoutPolicy();

	public boolean isSessionValid();

	long getStartTime();

	boolean isShuttingDown();

	boolean isPaused();

	public boolean isInitialized();

	public void setRetryDelay(final int delayMs);

	public String getServerName();

	public String getAccountId();

	public GstatMessageManager getStatistics();

	public void onDemoUserNotAllocated(final int linkType, final ChallengeUi challengeUI, final String sessionTokenDN);

	public void onLoginRedirect(final int linkType, final ChallengeUi challengeUI, final String message,
			final String sessionTokenDN);

	/**
	 * True when the login shows its progress and errors (splash, dialogs).
	 */
	public boolean isInteractive();

	public boolean isSilent();

	/**
	 * The connection settings (cookbook mode) the login uses.
	 */
	public ConnectionUrlSettings getParams();

	/**
	 * True when the login session names the server to connect to.
	 */
	public boolean hasServerSettings();

	public boolean isSimulatedTradingModeSelected();

	/**
	 * True when these params watch an unreachable network themselves after authentication.
	 */
	public boolean handlesUnreachableNetwork();

	/**
	 * False once a login attempt ended without a connection (aborted or terminated).
	 */
	public void setRunning(final boolean running);

	/**
	 * Told that the application cannot start because downloaded files are missing.
	 */
	public void setFilesMissing(final boolean missing);

	/**
	 * Told that the session was disconnected by the client on purpose.
	 */
	public void setStopped(final boolean stopped);

	/**
	 * The server asked for an update of the client before the login can go on.
	 */
	public void handleUpdate(final int sessionId);

    /**
     * Defaults to online; implementations override it to report offline mode.
     */
    default boolean isOffline() {
        return false;
    }
}
