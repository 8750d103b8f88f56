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
     * Optional start hook; the default does nothing, so implementations override it only when
     * needed.
     */
    default void onStart() {
        // Do nothing in general
    }

    OvernightManager createSession(DownloadManager clientId);

    boolean isReadOnlyMode(DownloadManager clientId);

    boolean isClientPortal(DownloadManager clientId);

    boolean isBackgroundMode();

    boolean isAutoLogin();

    boolean isTrustedEnvironment();

    Snoozer scheduleTask(Runnable task, int delay, boolean isDaemon, int threadId);

    Object getContext();

    String getThreadName();

    String getPrefix();

    /**
     * Deprecated with setSessionId; the stub returns null, so callers must cope with a missing id.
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
     * Implementations that do not override this, the stub included, report 10.
     */
    default int getRetryCount() {
        return 10;
    }

    BundleProvider loadI18nBundle(ClassLoader classLoader, ResourceBundle.Control formats);

    /**
     * The default ignores the throwable; only overriding implementations act on it.
     */
    default void onError(Throwable e) {
        // Do nothing in general
    }
}
