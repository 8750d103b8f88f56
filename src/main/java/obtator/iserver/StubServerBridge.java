/*
 * Stands in for the server bridge outside iServer and answers each call without contacting a
 * server. Most getters return null, false, 0 or an empty prefix, so callers must handle null from
 * createSession, scheduleTask, getSettings, getLoginContext and the other null getters. A few
 * return working or permissive values: isTrustedEnvironment and isAllowed give true,
 * createAsyncTask builds a real JavaTimer, loadI18nBundle gives a DefaultBundleProvider, and
 * getThreadName names the calling thread. Setters discard their arguments, so a later getter still
 * returns its fixed value.
 */
package obtator.iserver;

import java.math.BigInteger;
import java.util.ResourceBundle;

import org.apache.logging.log4j.core.config.Configuration;

import obtator.jclient.login.LoginSession;
import obtator.jconnection.MessageHandler;
import obtator.jutils.AppLog;
import obtator.jutils.OvernightManager;
import obtator.jutils.StringUtils;
import obtator.jutils.thread.Snoozer;
import obtator.ji18n.DefaultBundleProvider;
import obtator.ji18n.BundleProvider;
import obtator.trader.common.url.UrlFormatter;

import jutils.async.JavaTimer;
import jutils.async.Scheduler;

/**
 * This stub defines all interface methods with default or dummy values.
 */
final class StubServerBridge implements IServerSession {

    @Override
    public boolean isReadOnlyMode(ServerRef session) {
        // Logs a warning and answers true, so callers outside iServer treat every session as
        // read-only.
        AppLog.logWarning("Should not be called out of iServer: setting isReadOnlyMode as true ");
        return true;
    }

    @Override
    public boolean isClientPortal(ServerRef session) {
        // Logs a warning and answers false for every session.
        AppLog.logWarning("Should not be called out of iServer: setting isClientPortal as false ");
        return false;
    }

    @Override
    public OvernightManager createSession(ServerRef clientId) {
        // No manager is created, so callers get null.
        return null;
    }

    @Override
    public boolean isBackgroundMode() {
        return false;
    }

    @Override
    public boolean isAutoLogin() {
        return false;
    }

    @Override
    public boolean isTrustedEnvironment() {
        return true;
    }

    @Override
    public Snoozer scheduleTask(Runnable task, int delay, boolean isDaemon, int threadId) {
        // The task is neither scheduled nor run, and the caller gets null instead of a handle.
        return null;
    }

    @Override
    public Object getContext() {
        return null;
    }

    @Override
    public BigInteger getSessionId() {
        return null;
    }

    /**
     * The id is discarded, so getSessionId keeps returning null.
     */
    @Override
    public void setSessionId(BigInteger id) {
        // Do nothing
    }

    @Override
    public MessageHandler getSettings() {
        return null;
    }

    @Override
    public String getThreadName() {
        // Reports whichever thread makes the call, so the result differs between callers.
        return Thread.currentThread().getName();
    }

    @Override
    public String getPrefix() {
        return "";
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void setRunning(boolean isRunning) {
        // Do nothing
    }

    @Override
    public boolean isShutdown() {
        return false;
    }

    @Override
    public void setShutdown(boolean isShutdown) {
        // Do nothing
    }

    @Override
    public String getLoginUrl() {
        return null;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public String getUsername() {
        return null;
    }

    @Override
    public int getPort() {
        // Port 0 is returned because no server port exists here.
        return 0;
    }

    @Override
    public boolean isHeadless() {
        return false;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public LoginSession getLoginContext() {
        return null;
    }

    @Override
    public UrlFormatter getUrlProvider() {
        return null;
    }

    @Override
    public void applyConfiguration(Configuration config) {
        // Do nothing
    }

    @Override
    public boolean isInitialized() {
        return false;
    }

    @Override
    public Scheduler createAsyncTask(String name, boolean isDaemon) {
        // Each call builds a new JavaTimer with the given name and daemon flag.
        return new JavaTimer(name, isDaemon);
    }

    @Override
    public boolean isAllowed(String id) {
        // Every id is allowed.
        return true;
    }

    @Override
    public void setClientPortal(boolean enabled) {
        // Do nothing
    }

    @Override
    public void appendDiagnostics(StringBuilder dest) {
        // Do nothing
    }

    @Override
    public boolean isMigrated() {
        return false;
    }

    @Override
    public String getAppName() {
        // Uses the application name constant from StringUtils.
        return StringUtils.APP_NAME;
    }

    @Override
    public BundleProvider loadI18nBundle(ClassLoader classLoader, ResourceBundle.Control formats) {
        // A new DefaultBundleProvider is returned on each call, and neither classLoader nor
        // formats is used.
        return new DefaultBundleProvider();
    }
}
