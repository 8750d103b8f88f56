/*
 * Drives one client connection from socket connect through authentication to the start of the
 * application and its heartbeat, and decides how to reconnect after each disconnect. The usual
 * path runs startLogin, which starts a login thread, then sendMessage once the socket is up (its
 * log calls it onConnected), which sets up encryption and calls authenticate. From there
 * completeLogin runs, then an optional download, then startFixLogon. handleMessage receives every
 * disconnect and picks the delay, the status text and whether a reconnect fuse is scheduled. Most
 * steps take a session id and do nothing when it no longer matches the live session. Ports follow
 * an even-plain, odd-SSL pairing.
 */
package obtator.jconnection;

import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jclient.ClientConfig;
import obtator.autorestart.AutoRestartFiles;
import obtator.autoupdate.AutoUpdater;
import obtator.download.DownloadManager;
import obtator.download.util.JarManager;
import obtator.feature.telemetry.Telemetry;
import obtator.feature.welcome.WelcomeDialogs;
import obtator.gstat.GstatMessageManager;
import obtator.iserver.ServerState;
import obtator.jauthentication.AuthenticationDispatcher.AuthProcessState;
import obtator.jauthentication.AuthFailure;
import obtator.jauthentication.AuthFailureDetails;
import obtator.jauthentication.AuthenticationHandler.AuthenticationType;
import obtator.jauthentication.ChallengeUi;
import obtator.jauthentication.Channel;
import obtator.jauthentication.ConnectionCallbacks;
import obtator.jauthentication.ConnectionNotices;
import obtator.jauthentication.AuthenticationDispatcher;
import obtator.jauthentication.DefaultChallengeUi;
import obtator.jauthentication.TimedChallengeUi;
import obtator.jauthentication.crypt.CipherStatus;
import obtator.jclient.context.IApplicationContext.UserScope;
import obtator.jclient.login.LoginConfig;
import obtator.jclient.login.LoginSession;
import obtator.jclient.login.LoginUtils;
import obtator.jclient.readonly.ReadOnlyLaunchController;
import obtator.jconnection.validate.ConnectionValidationCallback;
import obtator.jconnection.validate.ConnectionValidationListener;
import obtator.jconnection.validate.HeartbeatMonitor;
import obtator.ji18n.Localizer;
import obtator.jsetting.AppSettings;
import obtator.jsetting.IniFile;
import obtator.jutils.AppLog;
import obtator.jutils.FuseThread;
import obtator.jutils.StringUtils;
import obtator.jutils.MessageDialogs;
import obtator.trader.common.tag.ConnectionStatus;
import obtator.trader.common.url.ConnectionUrlSettings;
import obtator.trader.common.url.MiscUrls;

public class JTSAuthConnection extends ConnectionWithListener implements ConnectionValidationCallback {
	private static final Logger LOG = LogManager.getLogger(JTSAuthConnection.class);
	/**
	 * Returned by getTimeout and also handed to the ThrottleGate in the constructor.
	 */
	private static final int DEFAULT_TIMEOUT_MS = 5000;
	/**
	 * Delay of the fuse that runs EofDisconnector after a broken socket is reported.
	 */
	private static final int CLOSE_DELAY_MS = 100;
	/**
	 * Short reconnect delay used in handleMessage after a mobile RW activation or a competition
	 * dialog.
	 */
	private static final int RECONNECT_DELAY_MS = 500;
	/**
	 * Reconnect delay after a FIX validation failure; it overrides the hot-backup and backoff
	 * delays.
	 */
	private static final int FIX_VALIDATION_DELAY_MS = 30000;
	/**
	 * Both tags are formatted with the retry count before they are shown as the reconnect status.
	 */
	private static final ConnectionStatus SERVER_ERROR_TAG = new ConnectionStatus("Server_error");
	private static final ConnectionStatus NETWORK_ERROR_TAG = new ConnectionStatus("Network_error");
	/**
	 * Even, so isSslPort treats it as a plain port; getPortPair(4000, false) pairs it with SSL
	 * port 4001.
	 */
	public static final int DEFAULT_PORT = 4000;
	/**
	 * Static, so it is shared by every instance in the JVM. startFixLogon sets it and nothing
	 * shown clears it. terminate reads it to decide between exiting and only disconnecting.
	 */
	private static final AtomicBoolean FIX_LOGON_STARTED = new AtomicBoolean();
	private final LoginListener connectionParams;
	private LoginConfig loginInfo;
	/**
	 * Written only by changeLogonState, and only when the caller's session id is still the live
	 * one.
	 */
	private LogonState logonState = LogonState.PRELOGON;
	/**
	 * Stays 0 until the first switch to FIX_SESSION_REQUEST, so isCurrentSession is false before
	 * any FIX logon.
	 */
	private int fixSessionId = 0;
	private final AuthProxyConnection sessionHandler;
	private String username;
	private boolean authenticated;
	private int pingTimeout;
	private final ThrottleGate reconnectPolicy;
	/**
	 * Pending reconnect fuse scheduled by handleMessage; stop and terminate interrupt it.
	 */
	private FuseThread reconnectTimer;
	private TradingApplication application;
	/**
	 * Created lazily by getHandler through reflection; startFixLogon calls its onLogon.
	 */
	private ConnectionHandler handler;
	/**
	 * Cleared by startLogin and set by startFixLogon; terminate exits the process while this is
	 * set or no FIX logon has started yet.
	 */
	private boolean fixLogonPending;
	/**
	 * Non-null only when the backup strategy was on at construction; the callers here check that
	 * strategy before using it.
	 */
	private ConnectionManager connectionSelector;
	private final ChallengeUi authProcessor;
	/**
	 * Set when an expected by-design disconnect happens under hot backup, so the next
	 * broken-socket reconnect waits only RECONNECT_DELAY_MS.
	 */
	private boolean competitionDialogShown;
	private ConnectionValidationListener validationListener;
	private int retryCount;
	private String lastErrorMessage;
	private boolean autoLogin;
	/**
	 * Volatile because the heartbeat callbacks read it while the connection code rewrites it; 0
	 * means no ping has been recorded yet.
	 */
	private volatile long lastPingTime;
	private boolean simulatedTradingModeSelected;
	/**
	 * Set when the heartbeat sends a test request and cleared by clearListening and resetCounters.
	 */
	private volatile boolean testRequestPending;

	public LogonState getLogonState() {
		return logonState;
	}

	public ThrottleGate getReconnectPolicy() {
		return reconnectPolicy;
	}

	public LoginListener getConnectionParams() {
		return connectionParams;
	}

	public String getUsername() {
		return username;
	}

	public LoginConfig getLoginInfo() {
		return loginInfo;
	}

	public TradingApplication getApplication() {
		return application;
	}

	public int getPingTimeout() {
		return pingTimeout;
	}

	public ConnectionManager getConnectionSelector() {
		return connectionSelector;
	}

	public ChallengeUi getAuthProcessor() {
		return authProcessor;
	}

	public ConnectionCallbacks getSessionHandler() {
		return sessionHandler;
	}

	@Override
	public AuthenticationType getAuthenticationType() {
		return AuthenticationType.MARKET_DATA_CONNECTION;
	}

	/**
	 * True only when the session that entered FIX_SESSION_REQUEST is still the live session.
	 */
	public boolean isCurrentSession() {
		return fixSessionId == getSessionId();
	}

	public int getFixSessionId() {
		return fixSessionId;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public String getLastErrorMessage() {
		return this.lastErrorMessage;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setLastErrorMessage(String lastErrorMessage) {
		this.lastErrorMessage = lastErrorMessage;
	}

	public void setValidationListener(ConnectionValidationListener validationListener) {
		this.validationListener = validationListener;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * Auto-login connections report themselves as not encrypted.
	 */
	@Override
	protected boolean isEncrypted() {
		return !this.autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public JTSAuthConnection(LoginListener connectionParams, boolean autoLogin) {
		this(connectionParams, autoLogin, AppSettings.getLoginSession());
	}

	/**
	 * The base class gets the endpoint from the login model. The restart session id, the ping
	 * interval and the backup strategy are all read from the params.
	 */
	public JTSAuthConnection(LoginListener connectionParams, boolean autoLogin, LoginSession loginSession) {
		super(connectionParams.getLoginModel().getConnectionConfig(), loginSession);
		// set first: the hot-backup selector below reads the params from its own thread
		this.connectionParams = connectionParams;
		// Read once here, from the ini file when pings are configurable, otherwise 1000 ms.
		this.pingTimeout = getPingInterval();
		// The start time from the params is kept when StringUtils considers it a valid time;
		// otherwise the current clock is used to seed the session handler.
		long now = connectionParams.getStartTime();
		if (StringUtils.isValidTime(now)) {
			now = connectionParams.getStartTime();
		} else {
			now = System.currentTimeMillis();
		}
		this.autoLogin = autoLogin;
		// When auto-restart is supported and a restart session id exists, the session handler
		// resumes that id instead of starting from the time.
		if (AutoRestartFiles.isRestartSupported()) {
			String sessionId = connectionParams.getLoginView().getRestartSession();
			if (sessionId != null) {
				this.sessionHandler = new AuthProxyConnection(this, sessionId);
			} else {
				this.sessionHandler = new AuthProxyConnection(this, now);
			}
		} else {
			this.sessionHandler = new AuthProxyConnection(this, now);
		}
		// Only with explicit server settings are the SSL flag and the matching port applied before
		// the first connect.
		boolean serverSettings = connectionParams.hasServerSettings();
		if (serverSettings) {
			this.configureConnection(connectionParams.getLoginModel());
		}
		// With hot backup, LoginHandler becomes the selector and starts from a copy of the current
		// server. It is also installed as the login model's connection settings.
		if (connectionParams.getBackupStrategy().on()) {
			this.connectionSelector = new LoginHandler(this, loginSession);
			this.connectionSelector.setCurrent(getServer().copy(), connectionParams.getBackupStrategy());
			connectionParams.getLoginModel().setConnectionSettings(this.connectionSelector);
		}
		this.reconnectPolicy = new ThrottleGate(connectionParams.getLoginModel(), getTimeout());
		ChallengeUi authProcessor;
		// A timed challenge UI is used only for hot backup with AUTH_TIMEOUT; every other case
		// gets the default UI bound to the session's auth context. Either way, a
		// TimeoutDisconnector is its listener.
		if (this.connectionParams.getBackupStrategy().on()
				&& this.connectionParams.getTimeoutPolicy() == AuthTimeoutStrategy.AUTH_TIMEOUT) {
			authProcessor = new TimedChallengeUi(this.sessionHandler, "CCP");
		} else {
			authProcessor = new DefaultChallengeUi(this.sessionHandler.getAuthContext());
		}
		this.authProcessor = authProcessor;
		this.authProcessor.setListener(new TimeoutDisconnector(this));
	}

	/**
	 * The first successful call caches one handler built through its single-argument constructor.
	 * Later calls return that cached instance whatever class they pass, and Class.cast throws
	 * ClassCastException when it is not of that class. If construction fails, the error is logged,
	 * the handler stays null and null is returned.
	 */
	public <T extends ConnectionHandler> T getHandler(Class<T> handlerClass) {
		if (this.handler == null) {
			try {
				Constructor<T> constructor = handlerClass
						.getDeclaredConstructor(JTSAuthConnection.class);
				constructor.setAccessible(true);
				this.handler = constructor
						.newInstance(this);
			} catch (Exception e) {
				AppLog.logError("Unable to instantiate class " + handlerClass.getName(), e);
			}
		}
		return handlerClass.cast(this.handler);
	}

	/**
	 * Synchronized, so the state and fixSessionId change together. A stale session id logs the
	 * abort and returns false, and callers such as startFixLogon skip their follow-up work.
	 */
	public boolean changeLogonState(int sessionId, LogonState newState) {
		boolean changed;
		synchronized (this) {
			if (sessionId == this.getSessionId()) {
				LOG.info("Changing state for connection from " + this.logonState + " to " + newState
						+ " in " + this);
				this.logonState = newState;
				// fixSessionId is recorded only on entering FIX_SESSION_REQUEST. isCurrentSession
				// compares it with the live session id.
				if (this.logonState == LogonState.FIX_SESSION_REQUEST)
					this.fixSessionId = sessionId;
				changed = true;
			} else {
				LOG.info(
						"Changing state for connection from " + this.logonState + " to " + newState
								+ " in " + this + " aborted, reconnection occurred. Aborted:"
								+ sessionId);
				changed = false;
			}
		}
		return changed;
	}

	/**
	 * After the base stop, a pending reconnect fuse is kept while the base session is still valid;
	 * otherwise it is interrupted and dropped.
	 */
	@Override
	public void stop(boolean reconnect) {
		super.stop(reconnect);
		if (this.reconnectTimer != null) {
			if (super.isSessionValid())
				return;
			this.reconnectTimer.interrupt();
			this.reconnectTimer = null;
		}
	}

	private boolean isLoginReady() {
		if (this.loginInfo == null)
			return false;
		return LoginConfig.isUserReady(this.loginInfo);
	}

	/**
	 * Copies the simulated trading flag from the params and logs the old and new values;
	 * isSimulatedTradingMode returns the copy.
	 */
	public void updateSimulatedTradingMode() {
		final boolean oldValue = simulatedTradingModeSelected;
		simulatedTradingModeSelected = connectionParams.isSimulatedTradingModeSelected();
		if (oldValue || simulatedTradingModeSelected) {
			LOG.debug("mapProdToPaper: resetSimulatedTradingModeSelectedFlag: old={} new={}",
					oldValue, simulatedTradingModeSelected);
		} else {
			LOG.debug("mapProdToPaper: m_simulatedTradingModeSelected={}", simulatedTradingModeSelected);
		}
	}

	public synchronized void startLogin(LoginConfig loginInfo) {
		startLogin(loginInfo, false, false);
	}

	/**
	 * Refuses to start while still connected. The redirect and failover flags only matter with hot
	 * backup. A fresh login restarts the selector with no delay, a redirect waits the selector's
	 * redirect delay, and a failover keeps the selected peer with no delay. Without hot backup,
	 * the ThrottleGate's remaining delay is used.
	 */
	public synchronized void startLogin(LoginConfig loginConfig, boolean isRedirect, boolean failedOverToBackup) {

		if (!ServerState.getBridge().isTelemetryDisabled()) {
			Telemetry.getInstance().onLogin(loginConfig.getLogin());
		}
		this.fixLogonPending = false;

		// Only the reference is dropped here; the fuse itself is not interrupted.
		if (this.reconnectTimer != null) {
			this.reconnectTimer = null;
		}

		if (isConnected()) {
			LOG.error("Can't start login thread, already connected");
			return;
		}

		this.loginInfo = loginConfig;
		// Ties the login config to the session key so authentication sends the same session.
		this.loginInfo.setSessionId(this.sessionHandler.getSessionKey());
		int preLoginDelay = 0;

		if (this.connectionParams.getBackupStrategy().on()) {
			if (!isRedirect && !failedOverToBackup) {
				this.connectionSelector.restart();
			} else if (isRedirect) {
				preLoginDelay = this.connectionSelector.getRedirectDelay();
			}
			Endpoint server = this.connectionSelector.getCurrentServer();
			this.setServer(server.getHost(), server.getPort());
		} else {
			preLoginDelay = this.getReconnectPolicy().getRemainingDelay();
		}

		LOG.info("Prelogin delay:" + preLoginDelay);
		// The login thread itself waits the pre-login delay and then connects.
		LauncherLoginThread loginThread = this.createLoginThread(this.connectionParams, isRedirect, preLoginDelay);
		loginThread.start();
	}

	/**
	 * Protected so a subclass can supply its own login thread with the same arguments.
	 */
	protected LauncherLoginThread createLoginThread(LoginListener connectionParams, boolean isRedirect, int preLoginDelay) {
		return new LauncherLoginThread(connectionParams, this, preLoginDelay, isRedirect);
	}

	@Override
	protected int getTimeout() {
		return DEFAULT_TIMEOUT_MS;
	}

	/**
	 * Runs when the socket is connected. It reports the connection, chooses the cipher status,
	 * resets the logon state for this session and starts authentication. Outside server mode it
	 * then saves the server and socket to the ini file.
	 */
	@Override
	public void sendMessage(int sessionId, Object connectionData) throws IOException {

		if (this.validationListener != null)
			this.validationListener.onNetworkConnectionEstablished();

		connectionParams.getLoginModel().setCurrentServer(this.getServer());
		connectionParams.getLoginModel().setConnected(true);

		CipherStatus cipherStatus = CipherStatus.INSECURE;

		// own encryption is only used on plain connections outside server mode
		if (!this.getServer().isSsl() && !ServerState.getBridge().isServerMode()) {
			LoginConfig loginConfig = connectionParams.getLoginView();
			String userName = StringUtils.isNotEmpty(loginConfig.getTradeLogin()) ? loginConfig.getTradeLogin()
					: loginConfig.getLogin();
			String sectionName = LoginUtils.getSectionName(userName);
			// Encryption is enabled only when the ini file has no section for this user name; the
			// trade login is preferred over the login for that lookup.
			boolean commonSectionOnly = new IniFile().hasSection(sectionName);
			if (!commonSectionOnly) {
				this.sessionHandler.enableEncryption(sessionId, true);
				cipherStatus = CipherStatus.SECURE;
			}
		}

		this.setCipherStatus(cipherStatus);
		LOG.info(String.format("JTSAuthConnection.onConnected(): lastKnownCipherStatus=%s",
				this.getCipherStatus()));
		// Puts this session back in PRELOGON before authenticating, so a reconnect never starts in
		// FIX_SESSION_REQUEST.
		this.changeLogonState(sessionId, LogonState.PRELOGON);
		this.sessionHandler.onConnected();
		LOG.info("Authenticating");
		this.authenticate(sessionId, connectionData);

		if (!ServerState.getBridge().isServerMode()) {
			IniFile.saveConnection(this.getServer(), this.getSessionSocket());
		}
	}

	/**
	 * Restricted when the scope says so, when the ini flag "ns" is off, or when AppLog is not
	 * unrestricted. A null scope alone does not make it restricted.
	 */
	public static final boolean isRestricted(UserScope scope) {
		return (scope != null && scope.isRestrictedUserScope()) || !IniFile.isEnabled("ns")
				|| !AppLog.isUnrestricted();
	}

	/**
	 * Without hot backup the dispatcher always uses RESPONSE_TIMEOUT. The dispatcher is registered
	 * on the login model before any message flows. The challenge UI is stopped and restarted so
	 * each attempt gets a fresh timeout.
	 */
	private AuthenticationDispatcher startAuthentication(int sessionId, Object connectionData) {

		AuthenticationDispatcher authenticationDispatcher = new AuthenticationDispatcher(sessionId, this, this.sessionHandler,
				this.loginInfo, this.authProcessor, !this.connectionParams.getBackupStrategy().on()
						? AuthTimeoutStrategy.RESPONSE_TIMEOUT : this.connectionParams.getTimeoutPolicy(),
				connectionData);
		this.connectionParams.getLoginModel().setAuthHandler(authenticationDispatcher);

		// With no selector the timeout is 0.
		int authTimeout = this.connectionSelector == null ? 0 : this.connectionSelector.getAuthTimeout();
		this.authProcessor.stop();
		this.authProcessor.setTimeout(authTimeout);
		this.authProcessor.start();

		if (!(this.authProcessor instanceof DefaultChallengeUi)) {
			WelcomeDialogs.showProgress("AuthDispatcher", "connect");
			// Countdown in whole seconds, rounded up: 2500 ms gives 3.
			this.sessionHandler.startCountdown((int) Math.ceil((double) authTimeout / 1000.0D));
		}

		this.sessionHandler.onAuthenticationStarted();
		this.startDispatcher(authenticationDispatcher);
		return authenticationDispatcher;
	}

	/**
	 * A null connection data object, or a stale session in server mode, ends in a disconnect
	 * asking the user to log in again. Outside server mode a stale session id is not checked here.
	 */
	private void authenticate(int sessionId, Object connectionData) throws IOException {
		if (connectionData == null)
		{
			LOG.error("Can't continue authentication, appcontext is null:");
			this.disconnectWithMessage(sessionId, "Please relogin");
			return;
		}
		if (sessionId != getSessionId() && ServerState.getBridge().isServerMode()) {
			LOG.error(
					"Can't continue authentication, reconnection occurred. Aborted:" + sessionId);
			this.disconnectWithMessage(sessionId, "Please relogin");
			return;
		}

		// Listening starts before the connect request, so the response is not missed.
		this.startListening(sessionId, "CCP");
		AuthenticationDispatcher cs = this.startAuthentication(sessionId, connectionData);

		LOG.info("Sending connect request");
		cs.sendConnect(true);

	}

	/**
	 * Deferred by CLOSE_DELAY_MS on its own fuse thread rather than handled on the caller's
	 * thread.
	 */
	@Override
	public synchronized void disconnectOnBrokenSocket(int sessionId) {
		FuseThread.startFuse("ClosedSocket", CLOSE_DELAY_MS, new EofDisconnector(this, sessionId));
	}

	/**
	 * The dispatcher is notified before writing. The write itself is serialized on this object's
	 * monitor, so concurrent sends don't interleave bytes.
	 */
	public final void send(byte[] msg) throws IOException {
		if (getDispatcher() instanceof AuthenticationDispatcher)
			((AuthenticationDispatcher) this.getDispatcher()).onSend();

		synchronized (this) {
			super.write(msg);
		}
	}

	/**
	 * Order matters: the old session is disconnected before the host changes, and the selector is
	 * pointed at the new server before startLogin runs with isRedirect set, which takes the
	 * redirect delay.
	 */
	public final synchronized void redirect(int sessionId, String host, int port) {
		if (!this.isConnected()) {
			LOG.error("Can't redirect, not connected");
			return;
		}
		this.disconnect(sessionId, DisconnectReason.DISCONNECT_ON_REDIRECTION);
		this.setServer(host, port);
		if (this.connectionParams.getBackupStrategy().on()) {
			this.connectionSelector.setCurrent(this.getServer(), this.connectionParams.getBackupStrategy());
		}
		MiscUrls.reset();
		LOG.info("Redirecting to " + this.getServer().describe());
		this.startLogin(this.loginInfo, true, false);
	}

	/**
	 * configurePorts runs after every host and port change, so the port matches the SSL flag. With
	 * SSL on, port 4000 becomes 4001.
	 */
	private void setServer(String host, int port) {
		this.setHost(host);
		this.setPort(port);
		this.configurePorts(this.getServer());
	}

	/**
	 * Sets SSL before re-applying the same host and port, so the port is moved to the SSL twin.
	 * Forced SSL is also stored in the ini file.
	 */
	public final synchronized void connectSsl() {
		this.setSsl(true);
		this.setServer(this.getServer().getHost(), this.getServer().getPort());
		IniFile.setForceSsl(true);
		if (this.connectionParams.getBackupStrategy().on()) {
			this.connectionSelector.setCurrent(this.getServer(), this.connectionParams.getBackupStrategy());
		}
		LOG.info("Connect with forced SSL to " + this.getServer().describe());
		this.startLogin(this.loginInfo);
	}

	/**
	 * Aborts when disconnected or when the session changed. Outside server mode, an out-of-date
	 * download plan with a queue starts the download instead of the FIX logon.
	 */
	private synchronized void completeLogin(int sessionId) {
		this.competitionDialogShown = false;
		if (!this.isConnected()) {
			LOG.error("Can't complete login, not connected");
			return;
		}
		if (sessionId != this.getSessionId()) {
			LOG.error(
					"Can't continue login, reconnection occurred. Aborted:" + sessionId);
			return;
		}
		this.authProcessor.stop();
		this.authenticated = true;

		LOG.info("Authentication complete");
		JarManager jarManager = DownloadManager.getDownloadPlan();

		if (!ServerState.getBridge().isServerMode() &&
				DownloadManager.getDownloadQueue() != null && jarManager != null && !jarManager.isUpToDate()) {
			this.startDownload(sessionId);
			return;
		}
		this.startFixLogon(sessionId);
	}

	/**
	 * The download handler receives this connection and session id and runs on the download queue.
	 */
	void startDownload(int sessionId) {
		FixLogonDownloadHandler downloadHandler = new FixLogonDownloadHandler(this, sessionId);
		downloadHandler.start(DownloadManager.getDownloadQueue());
	}

	/**
	 * Once a FIX logon has started and is no longer pending, the user's abort only disconnects. If
	 * disconnect returns null, the params are marked as not running. In every other case the
	 * process exits with status 0.
	 */
	public synchronized void terminate(int sessionId) {
		if (!this.fixLogonPending && FIX_LOGON_STARTED.get()) {
			// the application was already started once: disconnect instead of exiting
			if (this.reconnectTimer != null) {
				this.reconnectTimer.interrupt();
				this.reconnectTimer = null;
			}
			if (this.disconnect(sessionId, DisconnectReason.DISCONNECT_BY_DESIGN) != null)
				return;
			this.connectionParams.setRunning(false);
			return;
		}

		LOG.info("Application start aborted by user");
		System.exit(0);
	}

	/**
	 * The pending flag and the static flag are set before the connected check. Missing files end
	 * the process with status 1. The application is created once from the factory and reused
	 * across reconnects. A missing factory shows an update-timing message and exits with 1; a
	 * creation error shows the exception and exits with 0.
	 */
	private synchronized void startFixLogon(int sessionId) {
		LOG.debug("Starting FIX logon [sessionId: {}]...", sessionId);
		this.fixLogonPending = true;
		FIX_LOGON_STARTED.set(true);
		if (!this.isConnected()) {
			LOG.error("Can't start fixLogon, not connected");
			return;
		}
		JarManager download = DownloadManager.getDownloadPlan();

		if (download != null && !download.areAllFilesAvailable()) {
			LOG.error("Cannot start application, obtator is indicating not all needed files are available");
			download.printStatus(System.out);
			this.connectionParams.setFilesMissing(true);
			System.exit(1);
		}

		if (this.application == null) {
			try {
				LogonHandlerFactory handlerFactory = LogonHandlerFactoryHolder.getInstance();
				if (handlerFactory == null) {
					String productName = ClientConfig.getProductName();
					if (StringUtils.isEmpty(productName)) {
						productName = "application";
					}
					boolean preReleaseBuild = AutoUpdater.isBetaChannel();
					if (!preReleaseBuild) {
						preReleaseBuild = AutoUpdater.isNightlyChannel();
					}
					// Beta and nightly channels get their own message text; both variants pass the
					// product name, with "application" as the fallback.
					if (preReleaseBuild) {
						JOptionPane.showMessageDialog(null,
								Localizer.getString(
										"Obtator_login_failed_due_to_timing_of_auto_updates_error_beta_nightly",
										productName, productName));
					} else {
						JOptionPane.showMessageDialog(null, Localizer.getString(
								"Obtator_login_failed_due_to_timing_of_auto_updates_error",
								productName));
					}
					System.exit(1);
				}
				this.application = handlerFactory.createApplication();
			} catch (Exception ex) {
				MessageDialogs.showMessage(null, "Unable to launch application\n" + ex.toString());
				System.exit(0);
			}
		}

		// Runs only for the live session. If the application refuses to start, the method returns
		// before pings start and before the read-only check below.
		if (this.changeLogonState(sessionId, LogonState.FIX_SESSION_REQUEST)) {
			if (!this.application.start(this.getSessionId(), this, this.loginInfo)) {
				return;
			}
			this.onApplicationStarted();
			// the login is complete: the login window hands over to the application
			this.connectionParams.setRunning(true);
			this.username = null;
			if (this.handler != null) {
				this.handler.onLogon();
			}
			this.clearListening();
			// Listening is cleared first, so the ping interval counts from a fresh timestamp.
			this.startPing(sessionId, this.pingTimeout, "CCPPing");
		}
		// A pending read-only login is consumed here and switches the client to read-only mode.
		// This also happens when the state change above was refused.
		ReadOnlyLaunchController readOnlyState = this.sessionHandler.getReadOnlyClient();
		if (readOnlyState.isLoginPending()) {
			readOnlyState.clearLoginPending();
			readOnlyState.setReadOnlyMode(true);
		}
	}

	/**
	 * Needs the hot-backup selector. A live connection is first reported as a by-design
	 * disconnect. The returned value is the selector's delay before the next peer is tried.
	 */
	public synchronized int switchToNextPeer() {
		if (this.isConnected()) {
			this.fireDisconnect(
					new DisconnectDetails(this.getSessionId(), this.getServer(),
							DisconnectReason.DISCONNECT_BY_DESIGN,
							"Switch to next hot backup peer"));
		}

		int next = this.connectionSelector.switchToNext(this.getServer());

		Endpoint server = this.connectionSelector.getCurrentServer();
		this.setServer(server.getHost(), server.getPort());

		return next;
	}

	public final synchronized void disconnectWithMessage(int sessionId, String message) {
		// Integer.MAX_VALUE is passed as the timeout for a plain message failure with no source,
		// state or details.
		this.failAuthentication(sessionId, message, null, null, null, Integer.MAX_VALUE);
	}

	/**
	 * When connected, a given failure source replaces the reason and is reported as an auth
	 * result. Otherwise the reason is reported as a state change, along with the dispatcher's
	 * process state. Interactive logins also clear the saved credentials before the
	 * authorization-failed disconnect is fired. When not connected, validation is aborted and the
	 * params stop running.
	 */
	private final synchronized void failAuthentication(int sessionId, String reason, AuthFailure authSource,
			Integer stateValue, AuthFailureDetails details, int timeoutMs) {
		if (isConnected()) {
			if (authSource != null) {
				reason = authSource.getMessage();
				connectionParams.onAuthResult(authSource, stateValue, details);
			} else {
				AuthProcessState state = null;
				if (getDispatcher() instanceof AuthenticationDispatcher) {
					state = ((AuthenticationDispatcher) getDispatcher())
							.getProcessState();
				}
				connectionParams.onAuthStateChanged(reason, stateValue, details, timeoutMs,
						state);
			}

			if (this.connectionParams.isInteractive()) {
				if (this.loginInfo != null) {
					IniFile.clearCredentials(this.loginInfo.getUserKey());
				}
				this.onAuthenticationFailed();
			} else {
				this.onAuthenticationFailed();
			}
			fireDisconnect(new DisconnectDetails(sessionId, getServer(),
					DisconnectReason.DISCONNECT_AUTHORIZATION_FAILED,
					reason != "SUPPRESS_MESSAGE_BOX" ? reason : ""));
		} else {
			if (this.validationListener != null) {
				this.validationListener.onNetworkConnectionAborted();
			}
			connectionParams.setRunning(false);
		}
	}

	/**
	 * Forwarded to the validation listener unless the login is authenticated and the params handle
	 * unreachable networks themselves. Nothing happens when no listener is set.
	 */
	public void onNetworkConnectionDeemUnreachable() {
		if (!authenticated || (authenticated && !connectionParams.handlesUnreachableNetwork())) {
			if (validationListener == null) {
				return;
			}
			validationListener.onNetworkConnectionDeemUnreachable();
		}
	}

	public synchronized void handleLockout(int sessionId) {
		// Disconnects before notifying, so the lockout is handled on a closed session.
		this.disconnect(sessionId, DisconnectReason.DISCONNECT_AUTHORIZATION_FAILED);
		this.connectionParams.onLockout();
	}

	public synchronized void handlePasswordExpired(int sessionId) {
		this.disconnect(sessionId, DisconnectReason.DISCONNECT_AUTHORIZATION_FAILED);
		this.connectionParams.onPasswordExpired();
	}

	/**
	 * The six listed reasons are recoverable in every case. An authorization failure is
	 * recoverable only after a successful authentication. Anything else is not recoverable.
	 */
	private boolean isRecoverableDisconnect(DisconnectReason reason) {
		if (reason == DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET
				|| reason == DisconnectReason.NO_AUTH_RESPONSE
				|| reason == DisconnectReason.NO_PING_RESPONSE
				|| reason == DisconnectReason.DISCONNECT_ON_SITE_DOWN
				|| reason == DisconnectReason.DISCONNECT_ON_SITE_NOT_READY
				|| reason == DisconnectReason.FIX_VALIDATION_FAILURE) {
			return true;
		}
		if (reason != DisconnectReason.DISCONNECT_AUTHORIZATION_FAILED) {
			return false;
		}
		return this.authenticated;
	}

	private boolean isRoToRwDisconnect(DisconnectReason reason) {
		if (reason == DisconnectReason.DISCONNECT_ON_RO_TO_RW) {
			return true;
		}
		return false;
	}

	/**
	 * The auth UI is stopped and the network-failure flag is read before the base handling runs.
	 */
	@Override
	public synchronized void handleMessage(DisconnectDetails event) {
		// Passed in whole seconds to ConnectionOwner; it stays 0 when no reconnect is scheduled.
		int reconnectDelaySeconds = 0;
		authProcessor.stop();
		boolean validationDisconnect = false;
		if (getDispatcher() instanceof AuthenticationDispatcher) {
			validationDisconnect = ((AuthenticationDispatcher) getDispatcher())
					.hasNetworkFailure();
		}
		super.handleMessage(event);
		connectionParams.getLoginModel().setConnected(false);

		// The active window is captured now so ConnectionOwner and the warning check below use the
		// window from before this disconnect.
		Window activeWindow = obtator.jauthentication.SwingUtils.getActiveWindow();

		DisconnectReason reason = event.getReason();
		// Leaving read-only for read-write clears the notices and the authenticated flag; the
		// reason itself is not recoverable.
		if (isRoToRwDisconnect(reason)) {
			ConnectionNotices.clear();
			authenticated = false;
		}

		boolean expectedReconnect = isRecoverableDisconnect(reason);

		if (expectedReconnect && isSessionValid()) {
			// A silent reconnect before authentication, on a broken socket, only reports a
			// suppressed state. This branch schedules no reconnect fuse here.
			if (!authenticated && sessionHandler.isReconnectSilent()
					&& reason == DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET) {
				AuthProcessState state = null;
				if (getDispatcher() instanceof AuthenticationDispatcher) {
					state = ((AuthenticationDispatcher) getDispatcher()).getProcessState();
				}
				connectionParams.onAuthStateChanged("SUPPRESS_MESSAGE_BOX", null, null, Integer.MAX_VALUE, state);
				reconnectDelaySeconds = 0;
			} else {
				// The welcome dialog opens only for interactive logins when none is showing, with
				// statistics tagged by host and user.
				if (connectionParams.isInteractive() && WelcomeDialogs.getCurrent() == null) {
					GstatMessageManager report = connectionParams.getStatistics();
					if (report != null) {
						report.setPeer(getServer().getHost());
						report.setUser(getLoginInfo().getUserKey(), sessionHandler.getSessionInfo());
					}
					WelcomeDialogs.show(getLoginInfo().getDisplayName(), report);
				}

				boolean fixValidationFailure = event != null
						&& DisconnectReason.FIX_VALIDATION_FAILURE.equals(event.getReason());
				// The delay is chosen in this order: a FIX validation failure waits 30 s; with hot
				// backup on, RW activation or a competition dialog gives 500 ms, site down or no
				// auth response moves to the next peer, and anything else uses the peer's retry
				// delay; without hot backup the ThrottleGate backoff is used.
				int reconnectDelayMs;
				if (fixValidationFailure) {
					reconnectDelayMs = FIX_VALIDATION_DELAY_MS;
				} else if (connectionParams.getBackupStrategy().on()) {
					if (event != null && event.getReason() == DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET
							&& connectionParams.hasPendingLogin()) {
						reconnectDelayMs = RECONNECT_DELAY_MS;
						LOG.info(
								"Expected reconnect due RW mode activation on mobile device");
					} else if (event != null && event.getReason() == DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET
							&& competitionDialogShown) {
						reconnectDelayMs = RECONNECT_DELAY_MS;
						LOG.info(
								"Expected reconnect due competition dialog shown more than 30sec. Skipping HB logic");
					} else if (event != null
							&& ((event.getReason() == DisconnectReason.DISCONNECT_ON_SITE_DOWN)
									|| (event.getReason() == DisconnectReason.NO_AUTH_RESPONSE))) {
						reconnectDelayMs = connectionSelector.switchToNext(this.getServer());
					} else {
						reconnectDelayMs = connectionSelector.getRetryDelay(this.getServer());
					}
					competitionDialogShown = false;
				} else {
					// The attempt is counted before the delay is read, so the backoff grows with
					// each failed reconnect.
					nextReconnectAttempt();
					reconnectDelayMs = getReconnectDelay();
				}

				if (event != null && event.getReason() == DisconnectReason.NO_AUTH_RESPONSE) {
					LOG.error("Authentication timeout");
					// A network failure seen by the dispatcher picks the network tag, otherwise
					// the server tag. A retry count of 3 formats the tag with "3".
					String fullTag = (validationDisconnect ? NETWORK_ERROR_TAG : SERVER_ERROR_TAG)
							.format(String.valueOf(connectionParams.getRetryCount()));
					if (connectionParams.isInteractive()) {
						WelcomeDialogs.showStatus(fullTag, "wait", "reconnect");
					}
				} else {
					// Broken socket, authorization failure, site down, site not ready and FIX
					// validation failure show the server tag. Only a ping timeout shows the
					// network tag, and any other reason is logged as unexpected.
					ConnectionStatus status;
					if (event.getReason() == DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET
							|| event.getReason() == DisconnectReason.DISCONNECT_AUTHORIZATION_FAILED
							|| event.getReason() == DisconnectReason.DISCONNECT_ON_SITE_DOWN) {
						status = SERVER_ERROR_TAG;
					} else if (event.getReason() != DisconnectReason.DISCONNECT_ON_SITE_NOT_READY
							&& !fixValidationFailure) {
						if (event.getReason() == DisconnectReason.NO_PING_RESPONSE) {
							status = NETWORK_ERROR_TAG;
						} else {
							LOG.warn("Unexpected disconnect reason with reconnect:" + event);
							status = SERVER_ERROR_TAG;
						}
					} else {
						status = SERVER_ERROR_TAG;
					}
					if (connectionParams.isInteractive()) {
						WelcomeDialogs.showStatus(status.format(String.valueOf(connectionParams.getRetryCount())),
								"wait", "reconnect");
					}
				}
				// Rounded up: 500 ms gives 1 and 30000 ms gives 30.
				reconnectDelaySeconds = (int) Math.ceil((double) reconnectDelayMs / 1000.0D);

				// No fuse is scheduled during shutdown; the fuse restarts the login through
				// LoginRestartCallback.
				if (!connectionParams.isShuttingDown()) {
					reconnectTimer = FuseThread.startFuse("Reconnect", reconnectDelayMs, new LoginRestartCallback(this, true));
				}
			}
		} else if (connectionParams.getBackupStrategy().on()) {
			// A non-recoverable disconnect with hot backup ends the selector's cycle unless it was
			// expected or a redirect. An expected by-design drop marks the competition dialog
			// instead.
			if (!isExpectedDisconnect(event) && event.getReason() != DisconnectReason.DISCONNECT_ON_REDIRECTION) {
				connectionSelector.onFinalDisconnect();
			} else if (isExpectedDisconnect(event) && event.getReason() == DisconnectReason.DISCONNECT_BY_DESIGN) {
				competitionDialogShown = true;
			}
		}

		reason = event != null ? event.getReason() : null;
		// Saved credentials and the channel are cleared after an authorization failure or an auth
		// timeout, so the next login authenticates from scratch.
		if (reason == null || reason == DisconnectReason.DISCONNECT_AUTHORIZATION_FAILED
				|| reason == DisconnectReason.NO_AUTH_RESPONSE) {
			if (this.loginInfo != null) {
				IniFile.clearCredentials(this.loginInfo.getUserKey());
				this.loginInfo.setAuthentication((Channel) null);
			}
		}

		// If an authenticated client loses its socket while the earlier window is still showing,
		// the notice is recorded as shown.
		if (!ServerState.getBridge().isServerMode() && authenticated
				&& reason == DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET) {
			boolean warningShown = obtator.jauthentication.SwingUtils.isShowing(activeWindow);
			if (warningShown) {
				ConnectionNotices.setShown(true);
			}
		}

		// Outside server mode this is queued through StringUtils.invokeLater; in server mode it
		// runs on the current thread.
		Runnable fixLogonTask = new ConnectionOwner(this, reconnectDelaySeconds, activeWindow);
		if (!ServerState.getBridge().isServerMode()) {
			StringUtils.invokeLater(fixLogonTask);
		} else {
			fixLogonTask.run();
		}
	}

	public void onSiteDown(int sessionId) {
		// The username is set to a marker only after the disconnect has been requested.
		this.disconnect(sessionId, DisconnectReason.DISCONNECT_ON_SITE_DOWN);
		this.setUsername("SITE DOWN");
	}

	public void onSiteNotReady(int sessionId) {
		this.disconnect(sessionId, DisconnectReason.DISCONNECT_ON_SITE_NOT_READY);
		this.setUsername("SITE NOT READY");
	}

	@Override
	public void handleEvent(DisconnectDetails event) {
		this.connectionParams.setListener(event);
	}

	/**
	 * Does nothing unless a selector exists and hot backup is on.
	 */
	public void resetConnection() {
		if (this.connectionSelector == null)
			return;
		if (!this.connectionParams.getBackupStrategy().on())
			return;
		this.connectionSelector.reset();
	}

	/**
	 * Only repoints the server and the selector; no login is started here.
	 */
	public void connectToNext(Endpoint nextEndpoint) {
		if (this.connectionSelector == null)
			return;
		if (!this.connectionParams.getBackupStrategy().on())
			return;

		this.setServer(nextEndpoint.getHost(), nextEndpoint.getPort());

		this.connectionSelector.setCurrent(this.getServer(), this.connectionParams.getBackupStrategy());
		LOG.info("Forced Next connection to " + this.getServer().describe());
	}

	@Override
	public void getTimeoutChanged(int newMaxConnectTimeMs) {
		// Before the application exists, the new timeout is ignored.
		if (this.application == null) {
			return;
		}
		this.application.onTimeoutChanged(newMaxConnectTimeMs);
	}

	/**
	 * Closing the socket's input stream makes the reader fail as on a real broken socket. A
	 * missing session returns early, and any exception is swallowed.
	 */
	public synchronized void simulateDisconnect() {
		try {
			LOG.error("Simulating disconnect");
			SessionSocket session = getSessionSocket();
			if (session == null) {
				return;
			}
			session.getSocket().getInputStream().close();

		} catch (Exception ex) {
		}

	}

	/**
	 * The ini value under communication/ping is used only when pings are configurable; the default
	 * is 1000 ms.
	 */
	public static int getPingInterval() {
		return AppLog.isPingConfigurable()
				? IniFile.getDefault().getInt("communication", "ping", 1000)
				: 1000;
	}

	/**
	 * Resets the heartbeat: no test request pending, and the elapsed time restarts at 0.
	 */
	@Override
	public final void clearListening() {
		super.clearListening();
		testRequestPending = false;
		lastPingTime = HeartbeatMonitor.currentTimeMillis();
	}

	/**
	 * Returns 0 before the first timestamp. Otherwise it returns the time since the last reset,
	 * floored at 0: a reset at 10000 and a clock at 12500 give 2500.
	 */
	@Override
	public final long getElapsedSincePing() {
		long lastPing = lastPingTime;
		long elapsedSinceLastPing = 0L;
		if (lastPing <= 0) {
			return 0L;
		}
		lastPing = HeartbeatMonitor.currentTimeMillis() - lastPingTime;
		return Math.max(lastPing, elapsedSinceLastPing);
	}

	/**
	 * Only a by-design disconnect can be expected, and only while the params wait for the user's
	 * decision.
	 */
	private boolean isExpectedDisconnect(DisconnectDetails evt) {
		if (evt.getReason() == DisconnectReason.DISCONNECT_BY_DESIGN) {
			return connectionParams.isAwaitingUserDecision();
		}
		return false;
	}

	/**
	 * Copies the SSL flag from the login session's endpoint, then fixes the port to match it.
	 */
	private void configureConnection(LoginSession loginSession) {
		Endpoint server = loginSession.getConnectionConfig();
		this.setSsl(server.isSsl());
		this.configurePorts(server);
	}

	/**
	 * The parity of the current port is compared with the given endpoint's SSL flag. On a
	 * mismatch, port 4000 with SSL wanted becomes 4001, and port 4001 without SSL becomes 4000. A
	 * null pair leaves the port unchanged.
	 */
	private void configurePorts(Endpoint server) {
		int selectedPort = this.getServer().getPort();
		boolean selectedPortIsSsl = isSslPort(selectedPort);
		boolean serverRequestsSsl = server.isSsl();
		if (selectedPortIsSsl != serverRequestsSsl) {
			PortPair portPair = getPortPair(selectedPort, selectedPortIsSsl);
			if (portPair == null) {
				LOG.error("Failed to locate SSL port pair! Port:" + selectedPort + " SSL:"
						+ selectedPortIsSsl);
				return;
			}
			int targetPort = selectedPortIsSsl ? portPair.getPlainPort() : portPair.getSslPort();
			this.setPort(targetPort);
		}
	}

	/**
	 * The flag must agree with the port's parity. (4001, true) and (4000, false) both give (4000,
	 * 4001), while (4001, false) and (4000, true) log an error and return null.
	 */
	public static PortPair getPortPair(int basePort, boolean requestedSsl) {
		if (isSslPort(basePort)) {
			if (requestedSsl) {
				return new PortPair(basePort - 1, basePort);
			}
			LOG.error(" invalid ssl port configuration,  port  is  {} while it is configured as ssl : {}", basePort, requestedSsl);
			return null;
		}

		if (!requestedSsl) {
			return new PortPair(basePort, basePort + 1);
		}

		LOG.error(" invalid ssl port configuration,  port  is  {} while it is configured as ssl : {}", basePort, requestedSsl);
		return null;
	}

	/**
	 * Java's % keeps the sign, so a negative odd port gives -1 and counts as plain.
	 */
	public static boolean isSslPort(int port) {
		return port % 2 == 1;
	}

	/**
	 * An odd port gives a non-SSL copy one below, so 4001 becomes 4000. An SSL-flagged even port
	 * gives a non-SSL copy on the same port. Otherwise the same object is returned.
	 */
	public static Endpoint adjustForSsl(Endpoint endpoint) {
		if (isSslPort(endpoint.getPort())) {
			Endpoint copy = endpoint.copy();
			copy.setPort(endpoint.getPort() - 1);
			copy.setSsl(false);

			return copy;
		} else if (endpoint.isSsl() && !isSslPort(endpoint.getPort())) {
			Endpoint copy = endpoint.copy();
			copy.setPort(endpoint.getPort());
			copy.setSsl(false);

			return copy;
		}
		return endpoint;
	}


	public enum AuthClientState {
		INIT, AUTH, DONE
	}

	public enum LogonState {
		PRELOGON, FIX_SESSION_REQUEST
	}

	/**
	 * The plain port of a server and the SSL port above it.
	 */
	public static final class PortPair {
		/**
		 * Package-private constructor, so pairs are built here by getPortPair.
		 */
		private final int plainPort;
		private final int sslPort;

		PortPair(int plainPort, int sslPort) {
			this.plainPort = plainPort;
			this.sslPort = sslPort;
		}

		public int getPlainPort() {
			return plainPort;
		}

		public int getSslPort() {
			return sslPort;
		}
	}

	/**
	 * With hot backup a failed socket moves on to the next peer.
	 */
	@Override
	public int getBackupReconnectDelay() {
		// Moving to the next peer also fires a by-design disconnect when still connected.
		return switchToNextPeer();
	}

	public ChallengeUi getAuthenticationTimer() {
		// The same object as getAuthProcessor.
		return authProcessor;
	}

	public ConnectionUrlSettings getParams() {
		return connectionParams.getParams();
	}

	/**
	 * Forgets the competition dialog before the competing session is dropped on purpose.
	 */
	public synchronized void clearCompetition() {
		competitionDialogShown = false;
	}

	/**
	 * An error the server reported with its code fails the authentication with that code.
	 */
	public void handleError(int sessionId, String message, int code) {
		LOG.error("Server error " + code + ": " + message);
		// The code travels as the state value, with no source, details or timeout.
		failAuthentication(sessionId, message, null, Integer.valueOf(code), null, Integer.MAX_VALUE);
	}

	// ---- ValidationCallback of the heartbeat ----

	@Override
	public long getElapsedMillis() {
		// Heartbeat view of getElapsedSincePing.
		return getElapsedSincePing();
	}

	@Override
	public void resetCounters() {
		testRequestPending = false;
		// clearListening also clears the flag and restamps the ping time.
		clearListening();
	}

	@Override
	public Endpoint getEndPoint() {
		return getServer();
	}

	@Override
	public boolean isTestRequestDue() {
		// True from onTestRequestSent until the next reset.
		return testRequestPending;
	}

	@Override
	public void onTestRequestSent() {
		testRequestPending = true;
	}

	// ---- accessors for the session handler and the tasks of this package ----

	public static Logger getLogger() {
		// Static package accessors below expose private state and private steps to other classes
		// in this package.
		return LOG;
	}

	static LoginListener getParams(JTSAuthConnection connection) {
		return connection.connectionParams;
	}

	static LoginConfig getLoginInfo(JTSAuthConnection connection) {
		return connection.loginInfo;
	}

	static AuthProxyConnection getSessionHandler(JTSAuthConnection connection) {
		return connection.sessionHandler;
	}

	static ConnectionHandler getHandler(JTSAuthConnection connection) {
		return connection.handler;
	}

	static void handleAuthFailure(JTSAuthConnection connection, int sessionId, String reason, AuthFailure source,
			Integer stateValue, AuthFailureDetails details, int timeoutMs) {
		// Routes to the private failAuthentication with every argument unchanged.
		connection.failAuthentication(sessionId, reason, source, stateValue, details, timeoutMs);
	}

	static boolean canReconnect(JTSAuthConnection connection) {
		// Answers with the demo flag of the login params.
		return connection.connectionParams.isDemo();
	}

	static boolean isSimulatedTradingMode(JTSAuthConnection connection) {
		return connection.simulatedTradingModeSelected;
	}

	static void completeLogin(JTSAuthConnection connection, int sessionId) {
		// completeLogin and startFixLogon keep their own session checks when called this way.
		connection.completeLogin(sessionId);
	}

	static void startFixLogon(JTSAuthConnection connection, int sessionId) {
		connection.startFixLogon(sessionId);
	}
}
