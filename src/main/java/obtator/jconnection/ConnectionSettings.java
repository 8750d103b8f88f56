/*
 * Abstract base for login callbacks that own one authentication session and resolve competing
 * sessions through the state field. onSessionStarted arms a 30-second fuse and queues a
 * ConcurrentLoginTask. The user's choice comes back through CompetitionListener into
 * handleCompetingSelection, handleMobileRoCompetition or disconnectCompeting, and the next
 * onSessionStarted branches on the state those left behind. Each competing disconnect is followed
 * 500 ms later by a fuse that hides the control connection, if there is one. Subclasses supply the
 * windows and the RW permission.
 */
package obtator.jconnection;

import java.awt.Window;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.welcome.WelcomeDialogs;
import obtator.gstat.GstatMessageManager;
import obtator.jauthentication.AuthFailure;
import obtator.jauthentication.AuthFailureDetails;
import obtator.jauthentication.AuthStateListener;
import obtator.jauthentication.ChallengeUi;
import obtator.jclient.login.LoginConfig;
import obtator.jconnection.validate.NetworkMonitor;
import obtator.jutils.AppLog;
import obtator.jutils.FuseThread;
import obtator.jsetting.IniFile;
import obtator.jutils.StringUtils;
import obtator.trader.common.url.ConnectionUrlSettings;
import obtator.trader.common.url.CookbookMode;
import obtator.trader.common.url.MiscUrls;

/**
 * Base login listener that handles competing sessions, SSL requests and
 * session (re)creation.
 * <p>
 * State values: 0 - idle, 1 - waiting for the user's decision on a competing session,
 * 2 - continuing logon after disconnecting the other session, 3 - switching to RW,
 * 4 - mobile RO competition.
 */
public abstract class ConnectionSettings implements LoginListener {
    /**
     * Package-visible, so the callbacks and listeners in this package log under this class's
     * logger.
     */
    static final Logger LOG = LogManager.getLogger(ConnectionSettings.class);

    private final LoginConfig loginParams;
    private final GstatMessageManager statistics;

	private JTSAuthConnection session;
    private Connection control;

    /**
     * Values are as listed in the class comment. It is also set directly by CompetitionListener
     * and read by CompetingDisconnectCallback when its fuse fires.
     */
    volatile int state = 0;
    /**
     * Retry counter: set to 1 by beginLogin, which the constructor also calls, and raised by each
     * endLogin.
     */
    private int attempts;
    /**
     * Only changed through setSwitching and reported by hasPendingLogin.
     */
    private volatile boolean switching;

    private String lastUser;

    /**
     * Optional monitor. While it is set, handlesUnreachableNetwork returns true; login destroys
     * and drops it when the connection config changes.
     */
    private NetworkMonitor validator;
    
    /**
     * currentWindow owns the competition dialog, defaultWindow owns the need-SSL dialog,
     * showWindow runs when the user terminates, and isReadWriteAllowed gates every RW offer.
     */
    abstract protected Window currentWindow();
    abstract protected Window defaultWindow();
    abstract protected void showWindow(final Window window);
    abstract protected boolean isReadWriteAllowed();
    
//////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //Accessors
    @Override
    public LoginConfig getLoginView() { return loginParams; }

    public final JTSAuthConnection getSession() { return session; }
    protected void setSession( final JTSAuthConnection value) { session = value; }
    
    @Override
    public int getRetryCount() { return attempts; }
    protected void setState(int iState) { state = iState; }
    protected void setControl(Connection iControl) { control = iControl; }
    @Override
	public boolean isAwaitingUserDecision() {
		return state == 1;
	}

    @Override
    public boolean isTrialMode() { return state == 3; }
    
    @Override
	public boolean hasPendingLogin() {
		return switching;
	}

    @Override
    public boolean isAutoReconnect() { return true; }

    @Override
    public boolean isSecure() { return false; }
    
    @Override
    public AuthTimeoutStrategy getTimeoutPolicy() { return AuthTimeoutStrategy.AUTH_TIMEOUT; }
    
    @Override
	public GstatMessageManager getStatistics() {
		return statistics;
	}

    @Override
    public void beginLogin() { attempts = 1; }
    @Override
    public void endLogin() { attempts++; }
    protected void setSwitching(final boolean value) { switching = value; }

    public void setValidator(NetworkMonitor iStrategy) {
		validator = iStrategy;
	}
    
    /**
     * On this path the statistics manager is null.
     */
    protected ConnectionSettings(LoginConfig loginView) {
    	this(loginView, null);
    }
    
    protected ConnectionSettings(LoginConfig loginView, GstatMessageManager iStatistics) {
		this.loginParams = loginView;
		this.statistics = iStatistics;
		// Starts the retry count at 1 before any login.
		this.beginLogin();
	}

//////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Login dialog support
    protected Connection getControl() {
        // Falls back to the registry's current connection and caches it, though the result can
        // still be null. Methods that read the control field directly skip this lookup and see
        // null until getControl or setControl has run.
        if (control == null)
            control = ConnectionRegistry.getCurrent();

        return control;
    }
    
//////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onStatusChanged (final int linkType, final ChallengeUi challengeUI) {
        // Drops the current link with NEED_SSL and hides the challenge UI, then queues the
        // need-SSL dialog on the default window; the user's answer returns through
        // NeedSslListener.
        session.disconnect(linkType, DisconnectReason.NEED_SSL);

        challengeUI.hide();
        final Window window = defaultWindow();
        StringUtils.runLater(new NeedSslTask(this, window));
    }
    
    @Override
    public void onSessionStarted(final int linkType, final AuthStateListener authStateListener, final String username,
            final Date openingAt, final ChallengeUi challengeUI, final boolean auto, final String sessionTokenDN) {

        // The previous user is kept so that a pass after an RW switch can tell whether the same
        // user logged in again.
        final String oldUsername = lastUser;
        lastUser = username; // remember logged in user to compare it later

        // the other session has been disconnected: continue logon
        if (state == 2) {
            // Reset before onSuccess, so a later session start is treated as a new competition.
            state = 0;
            authStateListener.onSuccess();
            return;
        }

        // a decision on the competing session is already pending
        if (state == 1) {
            // A decision is already pending, so only the fuse is armed for this session, without a
            // second dialog.
            waitForUserDecision(linkType, sessionTokenDN);
            return;
        }

        // mobile RO competition: switch to RW
        if (state == 4) {
            // handleMobileRoCompetition set state 4 and restarted the login; this session ends
            // through selectRw in state 3.
            selectRw(authStateListener);
            return;
        }

        // Example: in state 3, user u1 logging in again after u1 gives true; in any other state it
        // is false.
        final boolean sameUser = state == 3 && StringUtils.isEqual(lastUser, oldUsername);
        // Also read before state becomes 1: after an RW switch (state 3) RW is not offered again.
        final boolean allowRw = auto && state != 3;

        // Set after both flags, which read the previous state; the fuse and the competition dialog
        // depend on state 1 from here.
        state = 1;

        // unless the user decides otherwise, the competing session is disconnected after 30 secs
        waitForUserDecision(linkType, sessionTokenDN);

        // Read once, so the null check and the clear act on the same reference.
        final JTSAuthConnection tempSession = session;
        if (getBackupStrategy().on()) {
            if (tempSession != null)
                tempSession.getConnectionSelector().clear();
        }
        // Hidden before the dialog is queued; handleCompetingSelection resumes it if the user
        // continues.
        challengeUI.hide();
        // The dialog runs later on the Swing event thread, so this method returns while the user
        // decides.
        SwingUtilities.invokeLater(new
                ConcurrentLoginTask(this, allowRw, sameUser, authStateListener, challengeUI, sessionTokenDN, openingAt));
    }

    protected void startCompetitionCheck(final String sessionTokenDN, final Date openingAt, final Window window,
            final CompetitionCallback competitionListener) {
        // Overridable hook; the default dialog calls back into the given listener.
        CompetitionDialog.show(window, sessionTokenDN, openingAt, competitionListener);
    }

    protected void showDemoDialog(final Window window, final ReconnectCallback callback) {
        // Reads the field directly, so a control that has not been looked up counts as not busy.
        ReconnectPrompt.show(window, callback, control == null ? false : control.isBusy());
    }

    @Override
    public void onDemoUserNotAllocated(final int linkType, final ChallengeUi challengeUI, final String sessionTokenDN) {
        // Disconnects the competing session (farms hidden 500 ms later), then hands a
        // DisconnectTask to AppLog.execute.
        challengeUI.hide();
        disconnectCompeting(linkType, sessionTokenDN);
        AppLog.execute(new DisconnectTask(this));
    }

    @Override
    public void onLoginRedirect(final int linkType, final ChallengeUi challengeUI, final String message,
            final String sessionTokenDN) {
        // Same order as for an unallocated demo user, but the follow-up is a DeferredLogonTask run
        // through MiscUrls.execute.
        challengeUI.hide();
        disconnectCompeting(linkType, sessionTokenDN);
        MiscUrls.execute(new DeferredLogonTask(this));
    }

    void closeWindow(final Window window) {
        WindowCloser.close(window);
    }
    
//////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean isInteractive() {return true; }

    @Override
    public boolean isDemo() {return false; }

    @Override
    public boolean isSilent() {return false; }

    // normal logon
    @Override
    public void onSession(final AuthStateListener listener) {
        // Normal logon without competition clears any leftover state before reporting success.
        state = 0;
        listener.onSuccess();
    }

    private void selectRw(final AuthStateListener authStateListener) {
        // State 3 is set before onFailure, so the next onSessionStarted computes sameUser and
        // withholds RW.
        state = 3;
        authStateListener.onFailure();
    }

    void handleMobileRoCompetition(AuthStateListener authStateListener) {
        LOG.info("Competing mobile RO selection: switch to RW");
        // State 4 makes the next onSessionStarted, after a restarted login, go through selectRw. A
        // session that is still connected switches at once and leaves state 3.
        state = 4;

        if (session.isConnected()) {
            LOG.info("Switching to RW");
            selectRw(authStateListener);
        } else
            session.startLogin(loginParams);
    }

    protected void handleCompetingSelection(AuthStateListener authStateListener, ChallengeUi challengeUI) {
        LOG.info("Competing selection: disconnect another session");
        // State 2 covers the restarted-login path, where the next onSessionStarted then reports
        // success. When still connected, the logon continues here directly and ends in state 0.
        state = 2;

        if (session.isConnected()) {
            session.clearCompetition();
            LOG.info("Continue logon");
            state = 0;
            challengeUI.resume();
            authStateListener.onSuccess();
        } else
            session.startLogin(loginParams);
    }

    private void waitForUserDecision(final int linkType, final String sessionTokenDN) {
        // Fires after 30000 ms; the callback disconnects only if state is still 1 by then.
        FuseThread.startFuse("waiting-for-user-decision", 30000L, new CompetingDisconnectCallback(this, linkType, sessionTokenDN));
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public JTSAuthConnection login(LoginConfig pLogin) {
        // This local shadows the field.
        final JTSAuthConnection session = getSession();

        // A session whose connection config differs from the login model's is disconnected and
        // dropped along with its monitor, so the next step builds a fresh one.
        if (session != null && !session.getConnectionConfig().equals(getLoginModel().getConnectionConfig())) {
            session.disconnect(session.getLinkType(), DisconnectReason.DISCONNECT_BY_DESIGN);
            setSession (null);
            if (validator != null) validator.destroy();
            validator = null;
        }

        // The new session gets control's offline flag, which is false when the control field is
        // still null.
        if (getSession() == null)
            setSession (new TelemetryConnection(this, this, control == null ? false : control.isOffline()));

        getSession().updateSimulatedTradingMode();
        // The login view is copied from the argument before startLogin runs.
        getLoginView().copyFrom(pLogin);
		getSession().startLogin(pLogin);

        return getSession();
    }
    
//////////////////////////////////////////////////////////////////////////////////////////////////////////////
    void disconnectCompeting(final int linkType, final String sessionTokenDN) {
        // Clears the competition, disconnects by design, then schedules the farm hiding 500 ms
        // later with the token text as log context.
        session.clearCompetition();
        session.disconnect(linkType, DisconnectReason.DISCONNECT_BY_DESIGN);

        closeFarmsDelayed(sessionTokenDN);
    }
	
	@Override
    public void onAuthResult(AuthFailure result, Integer sessionToken, final AuthFailureDetails p) {
    	// Every failure is forwarded with its message, Integer.MAX_VALUE and null.
    	onAuthStateChanged(result.getMessage(), sessionToken, p, Integer.MAX_VALUE, null);
	}
	
	@Override
	public void reportCode(int error) {
		WelcomeDialogs.report(error);
		}

    private void closeFarmsDelayed(final String sessionTokenDN) {
        FuseThread.startFuse("cfd", 500L, new DisconnectFarmsCallback(this, sessionTokenDN));
    }

    @Override
    public boolean isInitialized() {return session.getConnectionConfig().isValid();}

    /**
     * Reads the field directly, so it is false until a control is set or looked up.
     */
    @Override
    public boolean isShuttingDown() {return control != null && control.isShuttingDown();}

	@Override
	public void runWhenReady(Runnable runnable, ChallengeUi pChallengeUi) {
        // Disposes the control connection, looked up if needed, before the authentication dialog
        // is queued.
        final Connection connection = getControl();
        if (connection != null) {
            connection.dispose();
        }

        // clear close farm registry to not close session opened due last failed attempt
        closeFarmsDelayed("");

        // AuthDispatchTask later shows the authentication dialog with this runnable and challenge.
        SwingUtilities.invokeLater(new AuthDispatchTask(this, runnable, pChallengeUi));
	}

	@Override
	public String getServerName() {return null;}

	/**
	 * The cookbook mode comes from the INI entry [Communication] useCookbook.
	 */
	@Override
	public ConnectionUrlSettings getParams() {
		// The INI file is read each time the returned settings are asked for the mode, not when
		// getParams runs.
		return () -> {
			final IniFile ini = new IniFile();
			ini.load(IniFile.getFilePath());
			return CookbookMode.fromIniValue(ini.getValue("Communication", "useCookbook"));
		};
	}

	@Override
	public boolean hasServerSettings() {
		// False when there is no login model or it has no connection config.
		return getLoginModel() != null && getLoginModel().getConnectionConfig() != null;
	}

	@Override
	public boolean isSimulatedTradingModeSelected() {
		return getLoginModel() != null && getLoginModel().isPaperTrading();
	}

	/**
	 * A network monitor set on these settings watches the network itself.
	 */
	@Override
	public boolean handlesUnreachableNetwork() {
		return validator != null;
	}
	        
    @Override
	public void showMessage(String message) {
	}

	@Override
	public String getAccountId() {
		// Formats the session handler's account pattern with the username as its only argument.
		return LoginMessages.format(JTSAuthConnection.getSessionHandler(getSession()).getAccountPattern(), new Object[]{getUsername()});
	}
}
