/*
 * Central session contract of the login: one type joins client context, audit state, feature
 * callbacks, authentication callbacks, readiness, log-encryption setters and login info, and adds
 * getters and setters for credentials, server endpoint and region, settings, file entries, mode
 * flags and the file encryption key. Apart from its constants and the default isLegacyMode it
 * holds no code, so all behaviour comes from the implementing class, and DEFAULT_ENDPOINTS is one
 * synchronized set shared by every implementation.
 */
package obtator.jclient.login;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;

import obtator.autorestart.AutoRestartDescriptor;
import obtator.gstat.GstatMessageManager;
import obtator.jauthentication.AuthCallbacks;
import obtator.jauthentication.AuthHandler;
import obtator.jauthentication.AuditState;
import obtator.jclient.ClientConfig;
import obtator.jclient.UserProfile;
import obtator.jclient.context.ClientContext;
import obtator.jconnection.ConnectionManager;
import obtator.jconnection.Endpoint;
import obtator.trader.common.url.UrlRegion;

/**
 * Implements both ICcpConnectionFeatureProvider and CcpFeatureListener, so one session object
 * answers the feature queries and also receives the feature changes and resets.
 */
public interface LoginSession extends ClientContext, AuditState, CcpFeatureListener, AuthCallbacks, ConfigurableLogin,
        LogEncryptingLogin, LoginInfoProvider, ICcpConnectionFeatureProvider {
    /**
     * Interface constants are implicitly public static final; this one is a Windows-style path
     * with escaped backslashes and a trailing separator, the same for every implementation.
     */
    String BASE_DIRECTORY = "c:\\jts\\";

    String getUsername();

    String getPassword();

    UrlRegion getServerRegion();

    String getAppDirectory();

    boolean isDisconnectedCleanly();

    @Override
    boolean isReady();

    /**
     * Implementations that do not override this report false.
     */
    default boolean isLegacyMode() {
        return false;
    }

    boolean isProxyEnabled();

    boolean isTrialMode();

    boolean isServerMode();

    String getServerHost();

    String getClientId();

    String getSessionToken();

    void setRestartRequired(boolean autoStart);

    void setConnectionConfig(Endpoint connectionConfig);

    void setAlternateConnectionConfig(Endpoint connectionConfig);

    void setConnectionSettings(ConnectionManager connectionSettings);

    void setUserProfile(UserProfile userProfile);

    UserProfile getUserProfile();

    /**
     * PathEntry.addIfAbsent never changes the array it is given; it returns a longer one with the
     * new entry first. PathEntry.markSelected, by contrast, changes the selected flags of these
     * entries in place.
     */
    PathEntry[] getFileEntries();

    Map<String, String> getProperties();

    String getBaseDirectory();

    boolean isDirty();

    void setFileEntries(PathEntry[] fileEntries);

    void setProperties(Map<String, String> appProps);

    @Override
    String lookupValue(String key);

    void setRegion(String r);

    void setHostName(String host);

    String getSetting(String key);

    void setSetting(String key, String value);

    String getParameter(String name);

    /**
     * Boxed Boolean: unboxing a null result throws NullPointerException, so callers compare
     * against Boolean.TRUE or check for null first.
     */
    Boolean getRememberLogin();

    void setRememberLogin(Boolean val);

    void setClientId(String clientId);

    void setRestartHandler(AutoRestartDescriptor restartHandler);

    boolean isAutoLogin();

    boolean isDemoMode();

    boolean isPaperTrading();

    boolean isLiveTrading();

    boolean isReadOnly();

    boolean isSecure();

    boolean isReconnecting();

    boolean isFirstRun();

    void setAuthenticated(boolean b);

    boolean isUpdateAvailable();

    ConnectionManager getConnectionSettings();

    boolean isLoggedIn();

    Endpoint getConnectionConfig();

    /**
     * Also boxed, so it needs the same null care as getRememberLogin.
     */
    Boolean getAutoRestartFlag();

    boolean isSessionValid();

    /**
     * Login endpoints that are known defaults (the first: the server the settings name); a session
     * on one of them may be replaced by the configured server.
     */
    Collection<Endpoint> DEFAULT_ENDPOINTS = Collections.synchronizedSet(new LinkedHashSet<>());

    void putSetting(String key, String value);

    void setCurrentServer(Endpoint server);

    boolean isLoggingEnabled();

    boolean isAuditEnabled();

    boolean isConnected();

    void setConnected(boolean connected);

    boolean isExempt();

    boolean isEncrypted();

    /**
     * The key that encrypted files of the session are written with.
     */
    byte[] getWriterVersion();

    /**
     * The id of that key, written into each encrypted file.
     */
    String getMinReaderVersion();

    ClientConfig getConfig();

    AccountInfo getAccount();

    Endpoint getServerEndpoint();

    GstatMessageManager getStatistics();

    boolean isDebug();

    boolean isCompactFont();

    AutoRestartDescriptor getAutoRestart();

    AuthHandler getAuthHandler();

    void setAuthHandler(AuthHandler authHandler);

    boolean isUsingDefaultEndpoint();

    void setAutoLoginPending(boolean pending);

    /**
     * The server's answer whether settings are stored on the server; null until it has come.
     */
    Boolean getStoreSettingsOnServer();

    void setStoreSettingsOnServer(Boolean store);

    /**
     * The stored choice for users that already have settings on this machine; null when none.
     */
    Boolean getDefaultStoreSettings();

    String getConnectionOptions();

    String getConnectionSetting();

    LoginHistory getModelSettings();
}
