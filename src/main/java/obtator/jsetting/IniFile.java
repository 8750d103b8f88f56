package obtator.jsetting;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jclient.ClientConfig;

import obtator.autorestart.AutoRestartDescriptor;
import obtator.autorestart.AutoRestartFiles;
import obtator.jauthentication.Channel;
import obtator.jclient.LoginUser;
import obtator.jclient.login.LoginOptions;
import obtator.jconnection.Endpoint;
import obtator.jconnection.SessionSocket;
import obtator.jutils.StringUtils;

/**
 * The settings file jts.ini in the settings directory, as a document (a new instance holds the
 * file's current content) and as a static facade: getters read the file, setters run the
 * matching Save* task, which loads the file afresh, edits and saves it.
 */
public class IniFile extends BaseIniFile {

    private static final Logger LOG = LogManager.getLogger(IniFile.class);

    static final String FILE_NAME = "jts.ini";

    private static final String LOGON = "Logon";
    private static final String COMMUNICATION = "Communication";
    private static final String CREDENTIALS = "Credentials";
    private static final String CHANNEL_SUFFIX = ".channel";
    private static final String DAILY_RESTART = "DailyRestart";

    /** One edit of the file at a time, so that concurrent edits do not lose each other. */
    private static final Object FILE_LOCK = new Object();

    /** Set when a save found it could not be allowed; while set, Save* tasks write nothing. */
    private static volatile boolean dirty;

    /**
     * The content of the main settings file; empty when there is none yet.
     */
    public IniFile() {
        load(getFilePath());
    }

    // ---- files -------------------------------------------------------------------------------

    /**
     * The main settings file: jts.ini in the settings directory; null while none is known.
     */
    public static String getFilePath() {
        final String dir = AppSettings.getSettingsDir();
        return StringUtils.isEmpty(dir) ? null : new File(dir, FILE_NAME).getPath();
    }

    public static String getIniPath() {
        return getFilePath();
    }

    /**
     * A second jts.ini is kept in the directory named by -DjtsConfigDir when that is not the
     * settings directory; settings that must agree in both (locale, region) are written to it too.
     */
    public static boolean hasSecondaryIni() {
        final String secondary = getSecondaryIniPath();
        final String main = getFilePath();
        return secondary != null && (main == null || !new File(secondary).getAbsoluteFile().equals(new File(main).getAbsoluteFile()));
    }

    public static String getSecondaryIniPath() {
        final String dir = ClientConfig.getJtsConfigDir();
        return StringUtils.isEmpty(dir) ? null : new File(dir, FILE_NAME).getPath();
    }

    /**
     * The main settings, read now; the file is created empty when it does not exist yet, so later
     * saves, which only write to a file that loads, find it.
     */
    public static IniFile getDefault() {
        final IniFile ini = new IniFile();
        final String path = getFilePath();
        if (path != null && !new File(path).isFile()) {
            LOG.info("Creating settings file {}", path);
            save(ini, path);
        }
        return ini;
    }

    public static void save(final IniFile ini, final String path) {
        ini.write(path);
    }

    public static Logger getLogger() {
        return LOG;
    }

    /**
     * The ini key under which a named option is stored; the names are used as they are.
     */
    public static String resolveKey(final String key) {
        return key;
    }

    public static boolean isSaveBlocked() {
        return dirty;
    }

    public static boolean isSaveAllowed() {
        return !dirty;
    }

    public static void setDirty(final boolean value) {
        dirty = value;
    }

    /**
     * Stores the value, or drops the key when the value is the default.
     */
    public static void saveString(final IniFile ini, final String section, final String key, final String value, final String dflt) {
        ini.setValue(section, key, value == null || value.equals(dflt) ? null : value);
    }

    public static void saveInt(final IniFile ini, final String section, final String key, final int value, final int dflt) {
        ini.setValue(section, key, value == dflt ? null : Integer.toString(value));
    }

    public static void saveBoolean(final IniFile ini, final String section, final String key, final boolean value, final boolean dflt) {
        ini.setValue(section, key, value == dflt ? null : Boolean.toString(value));
    }

    /**
     * Writes one value to the main file at once (null removes it).
     */
    public static void writeSetting(final String section, final String key, final String value) {
        synchronized (FILE_LOCK) {
            final String path = getFilePath();
            final IniFile ini = new IniFile();
            if (!isSaveBlocked() && path != null) {
                ini.setValue(section, key, value);
                save(ini, path);
            }
        }
    }

    /**
     * Runs a Save* task (load, edit, save) while no other edit runs.
     */
    static void runSave(final Runnable task) {
        synchronized (FILE_LOCK) {
            task.run();
        }
    }

    /**
     * One value of the main file, dflt when absent.
     */
    public static String getValue(final String section, final String key, final String dflt) {
        final String value = new IniFile().getValue(section, key);
        return value == null ? dflt : value;
    }

    // ---- switches and values read from the main file ----------------------------------------

    /**
     * The switches of the [ns] section; an absent switch is on. A null name asks for the
     * section's own "enabled" switch.
     */
    public static boolean isEnabled(final String name) {
        return new IniFile().getBoolean("ns", name == null ? "enabled" : name, true);
    }

    public static boolean isEnabled() {
        return isEnabled(null);
    }

    /**
     * Communication/UpdateSource: where updates are taken from; empty when updates (of
     * locales.jar) are not downloaded.
     */
    public static String getUpdateSource() {
        return getValue(COMMUNICATION, "UpdateSource", "");
    }

    /**
     * Logon/displayScale, 1.0 when unset, unreadable or not positive.
     */
    public static double getDisplayScale(final IniFile ini) {
        final String value = ini == null ? null : ini.getValue(LOGON, "displayScale");
        if (value != null) {
            try {
                final double scale = Double.parseDouble(value.trim());
                if (scale > 0) {
                    return scale;
                }
            } catch (NumberFormatException e) {
                LOG.info("Ignoring display scale {}", value);
            }
        }
        return 1.0;
    }

    /**
     * Logon/tradingMode: "l" (live, the default) or "p" (paper).
     */
    public static String getTradingMode(final IniFile ini) {
        return ini == null ? "l" : new IniValue(ini, LOGON, "tradingMode", "l").getValue();
    }

    public static void setTradingMode(final String tradingMode) {
        runSave(new SaveTradingMode(getFilePath(), tradingMode));
    }

    /**
     * No proxy is configured (Communication/HttpProxyHost empty), so connections go direct.
     */
    public static boolean isProxyDisabled() {
        return StringUtils.isEmpty(getValue(COMMUNICATION, "HttpProxyHost", ""));
    }

    public static boolean getLastDemoLogon() {
        return new IniFile().getBoolean(LOGON, "LastDemoLogon", false);
    }

    public static boolean isDemoMode() {
        return getLastDemoLogon();
    }

    public static void setDemoMode(final boolean demoLogon) {
        runSave(new SaveLastDemoLogon(demoLogon));
    }

    public static void setDemoAccount(final boolean demoAccount) {
        writeSetting(LOGON, "DemoAccount", Boolean.toString(demoAccount));
    }

    public static boolean isAltSplashEnabled() {
        return new IniFile().getBoolean(LOGON, "altSplash", false);
    }

    public static void writeLocale(final String path, final String localeCode) {
        runSave(new SaveLocale(path, localeCode));
    }

    /**
     * Refreshes the Logon/SupportsSSL record of the endpoint just connected.
     */
    public static void saveConnection(final Endpoint endpoint, final SessionSocket socket) {
        runSave(new SaveSslSupport(endpoint));
    }

    /**
     * Logon/UseSSL.
     */
    public static void setForceSsl(final boolean useSsl) {
        runSave(new SaveSslUse(useSsl));
    }

    public static void save(final LoginUser loginUser) {
        runSave(new SaveDsaAdInfo(loginUser));
    }

    /**
     * Logon/LastUser: the user name offered at the next start.
     */
    public static void saveLastUser(final String userName) {
        writeSetting(LOGON, "LastUser", userName);
    }

    public static void setLastUser(final String userName) {
        saveLastUser(userName);
    }

    public static String getLastUser() {
        return getValue(LOGON, "LastUser", null);
    }

    /**
     * The stored options for a user: the last user, and after an automatic restart (-Drestart)
     * the user and session of the user's auto-restart file; offline when Communication/NoInternet
     * is set.
     */
    public static LoginOptions getLoginOptions(final String userName) {
        String restartUser = null;
        String restartSession = null;
        final String userDir = getUserDirectory(userName);
        if (StringUtils.isNotEmpty(ClientConfig.getRestart()) && userDir != null) {
            try {
                final AutoRestartDescriptor restart = AutoRestartFiles.readAutoRestartFromUserDir(new File(userDir).getName());
                if (restart != null) {
                    restartUser = restart.getObfuscatedLoginName();
                    restartSession = restart.getSessionId();
                }
            } catch (IOException e) {
                LOG.warn("No auto-restart data for {}: {}", userName, e.toString());
            }
        }
        return new LoginOptions(getLastUser(), restartUser, restartSession,
                new IniFile().getBoolean(COMMUNICATION, "NoInternet", false));
    }

    /**
     * The directory Logon/UserNameToDirectory ("name,path;...") names for the user, or null.
     */
    static String getUserDirectory(final String userName) {
        final String entries = getValue(LOGON, "UserNameToDirectory", null);
        if (userName == null || entries == null) {
            return null;
        }
        for (final String entry : entries.split(";")) {
            final int comma = entry.indexOf(',');
            if (comma > 0 && entry.substring(0, comma).equals(userName)) {
                return entry.substring(comma + 1);
            }
        }
        return null;
    }

    /**
     * Logon/LastEndpoint: "host:port" of the server last logged in to.
     */
    public static void saveConnectionSetting(final Endpoint endpoint) {
        writeSetting(LOGON, "LastEndpoint", endpoint == null ? null : endpoint.hostPort());
    }

    /**
     * Logon/ConnectionSetting.
     */
    public static void saveConnectionSetting(final String setting) {
        writeSetting(LOGON, "ConnectionSetting", setting);
    }

    /**
     * Logon/ConnectionOptions.
     */
    public static void saveConnectionOptions(final String options) {
        writeSetting(LOGON, "ConnectionOptions", options);
    }

    /**
     * The API client configuration: [API] Directory and Tracing.
     */
    public static void store(final obtator.jclient.ClientConfig config) {
        runSave(() -> {
            final String path = getFilePath();
            final IniFile ini = new IniFile();
            if (!isSaveBlocked() && path != null) {
                ini.setValue("API", "Directory", config.getDirectory());
                ini.setBoolean("API", "Tracing", config.isTracing());
                save(ini, path);
            }
        });
    }

    // ---- per-user values ----------------------------------------------------------------------

    /**
     * Stores an (already encoded) value for a user key in the [Credentials] section.
     */
    public static void put(final String userKey, final String encodedValue) {
        writeSetting(CREDENTIALS, userKey, encodedValue);
    }

    /**
     * Drops what is stored for the user key: the credentials and the chosen second-factor
     * channel.
     */
    public static void clearCredentials(final String userKey) {
        runSave(() -> {
            final String path = getFilePath();
            final IniFile ini = new IniFile();
            if (userKey != null && path != null && !isSaveBlocked() && ini.hasSection(CREDENTIALS)) {
                ini.setValue(CREDENTIALS, userKey, null);
                ini.setValue(CREDENTIALS, userKey + CHANNEL_SUFFIX, null);
                save(ini, path);
            }
        });
    }

    /**
     * The second-factor channel last chosen for the user key, or null.
     */
    public static Channel getChannel(final String userKey) {
        final String label = userKey == null ? null : getValue(CREDENTIALS, userKey + CHANNEL_SUFFIX, null);
        if (StringUtils.isEmpty(label)) {
            return null;
        }
        try {
            return Channel.parse(label);
        } catch (RuntimeException e) {
            LOG.info("Ignoring stored channel {}", label);
            return null;
        }
    }

    public static void setChannel(final String userKey, final Channel channel) {
        if (userKey != null) {
            writeSetting(CREDENTIALS, userKey + CHANNEL_SUFFIX, channel == null ? null : channel.getLabel());
        }
    }

    /**
     * [userDirname] DailyRestart.
     */
    public static void setDailyRestartEnabled(final String userDirname, final boolean enabled) {
        writeSetting(userDirname, DAILY_RESTART, Boolean.toString(enabled));
    }

    public boolean isDailyRestartEnabledIn(final String userDirname) {
        return getBoolean(userDirname, DAILY_RESTART, false);
    }

    /**
     * Restarts are allowed once the daily restart is on for some user directory.
     */
    public boolean isRestartAllowed() {
        for (final String section : getSectionNames()) {
            if (isDailyRestartEnabledIn(section)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Communication/TestMode.
     */
    public boolean isTestMode() {
        return getBoolean(COMMUNICATION, "TestMode", false);
    }

    /**
     * Logon/s3store; null when not stored.
     */
    public Boolean getS3Flag() {
        final String value = getValue(LOGON, "s3store");
        return value == null ? null : Boolean.valueOf(value.trim());
    }
}
