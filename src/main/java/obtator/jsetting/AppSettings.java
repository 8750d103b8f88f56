package obtator.jsetting;

import jclient.ClientConfig;

import obtator.iserver.ServerState;
import obtator.jclient.UserProfile;
import obtator.jclient.login.DefaultLoginProvider;
import obtator.jclient.login.LoginSession;
import obtator.jutils.StringUtils;

public class AppSettings {

    private static LoginSession provider = new DefaultLoginProvider();

    /**
     * Ignored while the server state reports its status code, so the provider cannot change then.
     */
    public static void setProvider(final LoginSession nextProvider) {
        if (!ServerState.getBridge().getStatusCode()) {
            provider = nextProvider;
        }
    }

    /**
     * While the server status code is set, the server's login session wins over the stored
     * provider.
     */
    public static LoginSession getProvider() {
        return ServerState.getBridge().getStatusCode() ? ServerState.getBridge().getLoginSession() : provider;
    }

    public static LoginSession getInstance() {
        return getProvider();
    }

    /**
     * The current login session; may be null before one is set up.
     */
    public static LoginSession getLoginSession() {
        return getProvider();
    }

    /**
     * The settings directory (jts.ini, jars/, the user directories): the session's base
     * directory, else the one named by -DjtsConfigDir; null when neither is known.
     */
    public static String getSettingsDir() {
        final LoginSession session = getProvider();
        final String dir = session == null ? null : session.getBaseDirectory();
        return StringUtils.isNotEmpty(dir) ? dir : ClientConfig.getJtsConfigDir();
    }

    /**
     * Where file choosers start: the session's application directory, else the settings
     * directory, else the user's home.
     */
    public static String getLastDirectory() {
        final LoginSession session = getProvider();
        final String dir = session == null ? null : session.getAppDirectory();
        if (StringUtils.isNotEmpty(dir)) {
            return dir;
        }
        final String settingsDir = getSettingsDir();
        return StringUtils.isNotEmpty(settingsDir) ? settingsDir : System.getProperty("user.home");
    }

    public static String getLoginSetting(final String key) {
        return ServerState.getBridge().getStatusCode() ? null : getProvider().getEnvironmentValue(key);
    }

    /**
     * Uses the stored provider directly, even when getProvider would return the server's session.
     */
    public static void setUserName(final String userName) {
        provider.setRegion(userName);
    }

    public static String getUserName() {
        return provider.getServerHost();
    }

    public static String getSetting(final String key) {
        return getProvider().lookupValue(key);
    }

    public static boolean isCurrentUser(final String userName) {
        return StringUtils.equals(StringUtils.normalize(getProvider().getServerHost()), StringUtils.normalize(userName));
    }

    public static void applyConfig(final UserProfile userProfile) {
        getProvider().setUserProfile(userProfile);
    }
}
