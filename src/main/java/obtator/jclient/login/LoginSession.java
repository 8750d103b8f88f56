package obtator.jclient.login;

import java.util.Map;

import obtator.autorestart.AutoRestartDescriptor;
import obtator.jauthentication.AuthCallbacks;
import obtator.jauthentication.AuthSession2;
import obtator.jclient.UserProfile;
import obtator.jclient.context.ClientContext;
import obtator.jconnection.ConnectionManager;
import obtator.jconnection.Endpoint;

/**
 * Gathers every login-facing interface into one session type, so an implementer must meet all
 * parent contracts together.
 */
public interface LoginSession extends ClientContext, AuthSession2, CcpFeatureListener, AuthCallbacks, ConfigurableLogin,
        LogEncryptingLogin, LoginInfoProvider {
    /**
     * Windows-style path; the escaped backslashes leave a trailing separator on the value.
     */
    String BASE_DIRECTORY = "c:\\jts\\";

    String getUsername();

    String getPassword();

    ServerRegion getServerRegion();

    String getAppDirectory();

    boolean isDisconnectedCleanly();

    /**
     * Redeclared from ConfigurableLogin so one implementation serves both parents.
     */
    @Override
    boolean isReady();

    /**
     * Defaults to false; implementers opt in by overriding.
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

    PathEntry[] getFileEntries();

    Map<String, String> getProperties();

    String getBaseDirectory();

    boolean isDirty();

    void setFileEntries(PathEntry[] fileEntries);

    void setProperties(Map<String, String> appProps);

    /**
     * Overrides a declaration inherited from one of the parent interfaces.
     */
    @Override
    String lookupValue(String key);

    void setRegion(String r);

    void setHostName(String host);

    String getSetting(String key);

    void setSetting(String key, String value);

    String getParameter(String name);

    /**
     * Boxed result may be null, so unboxing it without a check throws NullPointerException.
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

    Boolean getAutoRestartFlag();

    boolean isSessionValid();
}
