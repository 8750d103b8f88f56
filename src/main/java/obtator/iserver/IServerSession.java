/*
 * Declares what the application needs from the iServer host: session and login state, task
 * scheduling, configuration, i18n bundle loading and diagnostics. Every concrete implementation
 * must supply the abstract methods. The default methods answer for a launcher running outside
 * iServer: flags give false, the retry count is 10, and hooks do nothing or log through AppLog.
 * Several defaults only forward to an abstract method, for example getSessionKey to getSessionId
 * and createScheduler to createAsyncTask, so overriding the abstract method changes both.
 */
package obtator.iserver;

import java.math.BigInteger;
import java.util.ResourceBundle;

import org.apache.logging.log4j.core.config.Configuration;

import obtator.jclient.login.LoginSession;
import obtator.jconnection.MessageHandler;
import obtator.jutils.OvernightManager;
import obtator.jutils.thread.Snoozer;
import obtator.ji18n.BundleProvider;
import obtator.trader.common.url.UrlFormatter;

import jutils.async.Scheduler;

/**
 * Bridge to the iServer. When no server implementation can be loaded,
 * {@link StubServerBridge} is used instead.
 */
public interface IServerSession {

    /**
     * Called as a start hook; the default does nothing, so implementations that need start-up work
     * must override it.
     */
    default void onStart() {
        // Do nothing in general
    }

    OvernightManager createSession(ServerRef clientId);

    boolean isReadOnlyMode(ServerRef clientId);

    boolean isClientPortal(ServerRef clientId);

    boolean isBackgroundMode();

    boolean isAutoLogin();

    boolean isTrustedEnvironment();

    Snoozer scheduleTask(Runnable task, int delay, boolean isDaemon, int threadId);

    Object getContext();

    String getThreadName();

    String getPrefix();

    /**
     * Still reachable through getSessionKey, which forwards here.
     */
    @Deprecated
    BigInteger getSessionId();

    @Deprecated
    void setSessionId(BigInteger id);

    default boolean isTestMode() {
        return false;
    }
    
    default boolean isSecureMode() {
        return false;
    }

    MessageHandler getSettings();

    boolean isRunning();

    void setRunning(boolean isRunning);

    boolean isShutdown();

    void setShutdown(boolean isShutdown);

    String getLoginUrl();

    boolean isLoggedIn();

    String getUsername();

    int getPort();

    boolean isHeadless();

    String getToken();

    LoginSession getLoginContext();

    UrlFormatter getUrlProvider();

    void applyConfiguration(Configuration config);

    boolean isInitialized();

    Scheduler createAsyncTask(String name, boolean isDaemon);

    boolean isAllowed(String id);

    void setClientPortal(boolean enabled);

    void appendDiagnostics(StringBuilder dest);

    boolean isMigrated();

    String getAppName();
    
    /**
     * Outside iServer the default allows ten retries.
     */
    default int getRetryCount() {
        return 10;
    }

    BundleProvider loadI18nBundle(ClassLoader classLoader, ResourceBundle.Control formats);

    /**
     * The default ignores the error, so it is neither logged nor rethrown unless an implementation
     * overrides this.
     */
    default void onError(Throwable e) {
        // Do nothing in general
    }

    // The flags and hooks below answer for a launcher outside iServer; a server bridge overrides
    // them.

    /** True when the launcher runs inside iServer. */
    default boolean isServerMode() {
        return false;
    }

    default boolean isActive() {
        return false;
    }

    default boolean isServerRunning() {
        return false;
    }

    default boolean isEnabled() {
        return false;
    }

    default boolean isStarted() {
        return false;
    }

    default boolean isReady() {
        return false;
    }

    default boolean isDisconnected() {
        return false;
    }

    default boolean isBlocked() {
        return false;
    }

    default boolean isTelemetryDisabled() {
        return false;
    }

    default boolean isVerboseLogging() {
        return false;
    }

    default boolean isTimeZoneMappingEnabled() {
        return false;
    }

    default boolean isHijackCheckDisabled() {
        return false;
    }

    default boolean isCipherBypassed() {
        return false;
    }

    default boolean hideTechnicalErrors() {
        return false;
    }

    /** True when the login session comes from the server rather than from the launcher. */
    default boolean getStatusCode() {
        // Despite its name this returns a boolean, and by default it just mirrors isServerMode.
        return isServerMode();
    }

    /**
     * Also mirrors isServerMode, so it agrees with getStatusCode unless one of them is overridden.
     */
    default boolean getDefaultStatusCode() {
        return isServerMode();
    }

    /**
     * These pass-through defaults keep the older and newer method names in step: setSessionKey,
     * getLoginSession, getUrlFormatter, setConfiguration and createScheduler each forward in the
     * same way.
     */
    default BigInteger getSessionKey() {
        return getSessionId();
    }

    default void setSessionKey(BigInteger key) {
        setSessionId(key);
    }

    default LoginSession getLoginSession() {
        return getLoginContext();
    }

    default UrlFormatter getUrlFormatter() {
        return getUrlProvider();
    }

    default void setConfiguration(Configuration config) {
        applyConfiguration(config);
    }

    default Scheduler createScheduler(String name, boolean isDaemon) {
        return createAsyncTask(name, isDaemon);
    }

    /** The manager kept for the given client, null when the shared one serves. */
    default OvernightManager getManager(ServerRef ref) {
        // The default returns null for every ref, so by default callers always use the shared
        // manager.
        return null;
    }

    default void reportException(Throwable t) {
        obtator.jutils.AppLog.logErrorThrowable(t);
    }

    default void reportOutOfMemory(CharSequence message) {
        // String.valueOf turns a null message into the text "null" instead of failing.
        obtator.jutils.AppLog.logMessage(String.valueOf(message));
    }
}
