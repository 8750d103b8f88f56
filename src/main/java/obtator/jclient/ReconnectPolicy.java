package obtator.jclient;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jclient.ClientConfig;
import obtator.autoupdate.AutoUpdater;
import obtator.autoupdate.InstalledLaunchersRunningException;
import obtator.feature.welcome.WelcomeDialogs;
import obtator.gstat.GstatMessageManager;
import obtator.ji18n.Localizer;
import obtator.jclient.login.LoginConfig;
import obtator.jclient.login.LoginSession;
import obtator.jconnection.ConnectionSettings;
import obtator.jconnection.Connection;
import obtator.jconnection.DisconnectDetails;
import obtator.jconnection.HotBackupStrategy;
import obtator.jconnection.JTSAuthConnection;
import obtator.jconnection.LoginMessages;
import obtator.jauthentication.AuthFailureDetails;
import obtator.jauthentication.ChallengeUi;
import obtator.jauthentication.AuthenticationDispatcher;
import obtator.jutils.StringUtils;

/**
 * Connects the login window to the login server: starts the login with the window's credentials
 * and reports what the server answers back to the window.
 */
class ReconnectPolicy extends ConnectionSettings {
    private static final Logger LOG = LogManager.getLogger(ReconnectPolicy.class);

    private final LoginWindow window;
    private final long startTime = System.currentTimeMillis();
    private final List<Runnable> afterLogin = new ArrayList<>();
    private boolean offline;
    private boolean running;
    private boolean stopped;
    private boolean filesMissing;
    private int retryDelay;

    ReconnectPolicy(final LoginWindow window, final LoginConfig fields) {
        super(fields);
        this.window = window;
    }

    /**
     * The status bulletins of the window's session (made when the window is shown).
     */
    @Override
    public GstatMessageManager getStatistics() {
        return this.window.getLoginState().getStatistics();
    }

    /**
     * Starts the login with the credentials and returns its connection.
     */
    JTSAuthConnection connect(final LoginConfig fields) {
        return this.login(fields);
    }

    @Override
    protected Window currentWindow() {
        return this.window.getDisplayWindow();
    }

    @Override
    protected Window defaultWindow() {
        return this.window;
    }

    /**
     * The connection gives the window back after the attempt ended: it is ready to log in again.
     */
    @Override
    protected void showWindow(final Window w) {
        this.window.reset();
        w.setVisible(true);
        w.toFront();
    }

    @Override
    protected boolean isReadWriteAllowed() {
        return !this.window.getLoginState().isReadOnly();
    }

    @Override
    public LoginSession getLoginModel() {
        return this.window.getLoginState();
    }

    @Override
    public String getUsername() {
        return this.getLoginView().getLogin();
    }

    @Override
    public boolean isConnected() {
        return this.getSession() != null && this.getSession().isConnected();
    }

    @Override
    public boolean isReadOnly() {
        return this.getLoginModel().isReadOnly();
    }

    @Override
    public obtator.jclient.ClientConfig getClientConfig() {
        return this.getLoginModel().getConfig();
    }

    /**
     * The default login server has hot-backup peers to move over to; a server the user named has
     * none.
     */
    @Override
    public HotBackupStrategy getBackupStrategy() {
        return this.getLoginModel().isUsingDefaultEndpoint() ? HotBackupStrategy.ON : HotBackupStrategy.OFF;
    }

    @Override
    public boolean isSessionValid() {
        return this.getLoginModel().isSessionValid();
    }

    @Override
    public long getStartTime() {
        return this.startTime;
    }

    @Override
    public boolean isPaused() {
        return this.stopped;
    }

    @Override
    public void setRetryDelay(final int delayMs) {
        this.retryDelay = delayMs;
    }

    int getRetryDelay() {
        return this.retryDelay;
    }

    @Override
    public void setOffline(final boolean offline) {
        this.offline = offline;
    }

    @Override
    public boolean isOffline() {
        return this.offline;
    }

    /**
     * Nothing more to do for the window: the connection has already shown the disconnect on the
     * splash, armed any reconnect and gives the window back through setRunning or the message.
     */
    @Override
    public void setListener(final DisconnectDetails listener) {
    }

    @Override
    public Connection getStatusPage(final int relaunchCount) {
        return this.getControl();
    }

    @Override
    public void setAuthenticating(final boolean value) {
        SwingUtilities.invokeLater(() -> this.window.setBusy(value));
    }

    /**
     * The application is running (true) after the login, which hands the window over, or the
     * login ended without it (false), which gives the window back to the user.
     */
    @Override
    public void setRunning(final boolean running) {
        this.running = running;
        if (running) {
            // The application has the session now: the splash goes and the login window hides
            // (it stays alive; the application ends the session through exitSession).
            SwingUtilities.invokeLater(() -> {
                this.window.onLoginSuccess();
                WelcomeDialogs.hideDialog();
                this.window.setVisible(false);
            });
            final List<Runnable> actions;
            synchronized (this.afterLogin) {
                actions = new ArrayList<>(this.afterLogin);
                this.afterLogin.clear();
            }
            actions.forEach(Runnable::run);
        } else {
            SwingUtilities.invokeLater(() -> this.showWindow(this.window));
        }
    }

    @Override
    public void setFilesMissing(final boolean missing) {
        this.filesMissing = missing;
    }

    boolean isFilesMissing() {
        return this.filesMissing;
    }

    @Override
    public void setStopped(final boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * The server answered that this version must be updated before it can log in: the launcher's
     * update check runs (its error dialog offers "Try again" or exit), then the login ends with
     * the message to start again.
     */
    @Override
    public void handleUpdate(final int sessionId) {
        new Thread(() -> {
            try {
                AutoUpdater.checkForUpdateWithRetry();
            } catch (final InstalledLaunchersRunningException e) {
                LOG.error("Auto-update was not performed (other launchers were detected).");
            }
            final String product = ClientConfig.getProductName();
            this.getSession().disconnectWithMessage(sessionId, Localizer.getString(
                    "Obtator_login_failed_due_to_timing_of_auto_updates_error", StringUtils.isEmpty(product) ? "application" : product));
        }, "UpdateRequired").start();
    }

    @Override
    public void runAfterLogin(final Runnable action) {
        synchronized (this.afterLogin) {
            if (!this.running) {
                this.afterLogin.add(action);
                return;
            }
        }
        action.run();
    }

    @Override
    public void onError(final int code, final String msg) {
        if (LoginMessages.isSuppressMessage(msg) || LoginMessages.isLoginCancelled(msg)) {
            SwingUtilities.invokeLater(this.window::reset);
            return;
        }
        this.showLoginMessage(msg);
    }

    /**
     * The authentication failed (or was broken off) for the reason given.
     */
    @Override
    public void onAuthStateChanged(final String reason, final Integer sessionId, final AuthFailureDetails status,
            final int retryCount, final AuthenticationDispatcher.AuthProcessState state) {
        this.onError(0, reason);
    }

    @Override
    public void onLockout() {
        this.showLoginMessage(Localizer.get("Password_lockout"));
    }

    @Override
    public void onPasswordExpired() {
        this.showLoginMessage(Localizer.get("Password_expired"));
    }

    @Override
    public void onLoginRejected(final int contractsCount, final ChallengeUi close, final String moreInfo) {
        this.showLoginMessage(moreInfo);
    }

    @Override
    public void onMessage(final int contractsCount, final ChallengeUi close, final String timeStr, final String msg) {
        SwingUtilities.invokeLater(() -> this.window.showMessage(msg));
    }

    @Override
    public void showMessage(final String message) {
        SwingUtilities.invokeLater(() -> this.window.showMessage(message));
    }

    /**
     * The login ended with the message: the splash of the attempt goes, the window is back on
     * screen, usable again, and shows it.
     */
    private void showLoginMessage(final String message) {
        SwingUtilities.invokeLater(() -> {
            WelcomeDialogs.hideDialog();
            this.window.setVisible(true);
            this.window.reset();
            this.window.showMessage(message);
        });
    }
}
