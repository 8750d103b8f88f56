/*
 * Holds the state of one login session in memory: launch properties, a settings map, the
 * configured and reached server endpoints, the user and token values, status flags and the enabled
 * connection features. loadSettings fills the default endpoint and the remembered choices from an
 * ini file; until it runs, the endpoint queries see null. Most getters only read fields that other
 * code sets. Lookups fall back from the settings map to the application properties, and from
 * system properties to environment variables. Access to the settings map, the store-settings
 * choice, the feature set and the connection manager is synchronized; the other fields are not.
 */
package obtator.jclient.login;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import obtator.autorestart.AutoRestartDescriptor;
import obtator.gstat.GstatMessageManager;
import obtator.jauthentication.AuthHandler;
import obtator.jclient.ClientConfig;
import obtator.jclient.UserProfile;
import obtator.jconnection.ConnectionManager;
import obtator.jconnection.Endpoint;
import obtator.jsetting.IniFile;
import obtator.trader.common.url.ConnectionUrlSettings;
import obtator.trader.common.url.CookbookMode;
import obtator.trader.common.url.ServerAddress;
import obtator.trader.common.url.UrlFormatter;
import obtator.trader.common.url.UrlRegion;

/**
 * The login session of the launcher: the settings directory, the launch properties, the login
 * server endpoint (set in jts.ini: [Logon] ServerHost and ServerPort) and what the login learns
 * from the server. Until the launcher has created its own, a provider without a settings directory
 * stands in.
 */
public class DefaultLoginProvider implements LoginSession {

    /**
     * Endpoints that need no network check (NetworkMonitor.isCheckNeeded). The settings name
     * none: the login server they name is checked; it joins DEFAULT_ENDPOINTS.
     */
    public static final Collection<Endpoint> EXEMPT_CONFIGS = Collections.synchronizedSet(new LinkedHashSet<>());

    /**
     * Null for the no-argument constructor; getConfig then builds its ClientConfig with a null
     * directory.
     */
    private final String baseDirectory;
    private final Properties launchProperties;
    /**
     * Session settings set through setSetting; in lookupValue they take precedence over the
     * application properties.
     */
    private final Map<String, String> settings = new HashMap<>();
    /**
     * Starts empty; features are only added one at a time, or cleared all together by
     * onCcpConnectionFeatureReset.
     */
    private final Set<CcpConnectionFeature> features = EnumSet.noneOf(CcpConnectionFeature.class);
    private final LoginHistory loginHistory = new LoginHistory();

    /**
     * Never null: setProperties replaces a null map with an empty one.
     */
    private Map<String, String> properties = new HashMap<>();
    /**
     * Starts as an empty array rather than null; setFileEntries stores whatever it is given.
     */
    private PathEntry[] fileEntries = new PathEntry[0];
    /**
     * The endpoint a login uses; loadSettings seeds it from the default endpoint, and
     * setConnectionConfig may replace it.
     */
    private Endpoint connectionConfig;
    /**
     * Only read by getServerEndpoint, and only when the configured endpoint is SSL.
     */
    private Endpoint alternateConnectionConfig;
    private Endpoint defaultEndpoint;
    /**
     * Set once the connection reaches a server; getPeer prefers it over the configured endpoint.
     */
    private Endpoint currentServer;
    private ConnectionManager connectionSettings;
    private UserProfile userProfile;
    private AutoRestartDescriptor restartHandler;
    private AuthHandler authHandler;
    private GstatMessageManager statistics;
    private AccountInfo account;
    private ClientConfig config;
    private String userName;
    private String hostName;
    private String clientId;
    private String sessionToken;
    private String secret;
    /**
     * Any non-null value marks the session as encrypted and is what getWriterVersion returns.
     */
    private byte[] credentials;
    /**
     * Three-state: null means the settings had no RememberLogin value when loadSettings read them.
     */
    private Boolean rememberLogin;
    /**
     * Null until setStoreSettingsOnServer is called.
     */
    private Boolean storeSettingsOnServer;
    private Boolean defaultStoreSettings;
    private boolean autoStart;
    private boolean autoLoginPending;
    /**
     * Reported by getAutoRestartFlag only while a restart handler is set.
     */
    private boolean restartRequired;
    private boolean authenticated;
    private boolean connected;
    private boolean ready;
    /**
     * Set by each setSetting call, including removals and unchanged values; no method here resets
     * it.
     */
    private boolean dirty;

    /**
     * A session without a settings directory and with empty launch properties.
     */
    public DefaultLoginProvider() {
        this(null, new Properties());
    }

    /**
     * A session on the settings directory; the login server is read from its jts.ini.
     */
    public DefaultLoginProvider(final String baseDirectory, final Properties launchProperties) {
        this.baseDirectory = baseDirectory;
        this.launchProperties = launchProperties;
    }

    /**
     * Reads the login server (the server set in the settings, [Logon] ServerHost and ServerPort),
     * the last user and the remembered choices from the settings; called once the settings
     * directory is known.
     */
    public void loadSettings(final IniFile ini) {
        // The server override is taken only with a positive port; with no override, or with port
        // 0, the default and connection endpoints keep their earlier values.
        final ServerAddress server = UrlFormatter.getInstance().getServerOverride();
        if (server != null && server.getPort() > 0) {
            this.defaultEndpoint = new Endpoint(server.getHost(), server.getPort());
            // Registered in the shared DEFAULT_ENDPOINTS collection; the connection endpoint then
            // starts from copy() of it.
            DEFAULT_ENDPOINTS.add(this.defaultEndpoint);
            this.connectionConfig = this.defaultEndpoint.copy();
        }
        // Added without a check, whatever getValue returns.
        this.loginHistory.add(ini.getValue("Logon", "LastUser"));
        final String remember = ini.getValue("Logon", "RememberLogin");
        // A missing key leaves null; a present value is trimmed and parsed case-insensitively, so
        // " True " gives TRUE and "yes" gives FALSE.
        this.rememberLogin = remember == null ? null : Boolean.valueOf(remember.trim());
        final String store = ini.getValue("Logon", "useRemoteSettings");
        // Same rule for useRemoteSettings; the value is only read here, never written back.
        this.defaultStoreSettings = store == null ? null : Boolean.valueOf(store.trim());
    }

    /**
     * The endpoint the settings name, or null when they name none.
     */
    public Endpoint getDefaultEndpoint() {
        return this.defaultEndpoint;
    }

    // ---- settings and environment -------------------------------------------------------------

    @Override
    public synchronized String lookupValue(final String key) {
        final String value = this.settings.get(key);
        // Session settings win; a key missing there falls back to the application properties, and
        // the result is null when neither has it.
        return value != null ? value : this.properties.get(key);
    }

    @Override
    public String getEnvironmentValue(final String key) {
        final String value = System.getProperty(key);
        // A system property with the key hides an environment variable of the same name.
        return value != null ? value : System.getenv(key);
    }

    @Override
    public String getProperty(final String key) {
        return this.launchProperties.getProperty(key);
    }

    @Override
    public synchronized String getSetting(final String key) {
        // Reads only the settings map, with no fallback to the application properties, unlike
        // lookupValue.
        return this.settings.get(key);
    }

    @Override
    public synchronized void setSetting(final String key, final String value) {
        // A null value removes the key, so lookupValue then falls back to the application
        // properties for it.
        if (value == null) {
            this.settings.remove(key);
        } else {
            this.settings.put(key, value);
        }
        this.dirty = true;
    }

    @Override
    public void putSetting(final String key, final String value) {
        this.setSetting(key, value);
    }

    @Override
    public String getParameter(final String name) {
        return this.getProperty(name);
    }

    @Override
    public Map<String, String> getProperties() {
        // Returns the live map, so changes made through it show in lookupValue at once.
        return this.properties;
    }

    @Override
    public void setProperties(final Map<String, String> appProps) {
        this.properties = appProps == null ? new HashMap<>() : appProps;
    }

    @Override
    public PathEntry[] getFileEntries() {
        return this.fileEntries;
    }

    @Override
    public void setFileEntries(final PathEntry[] fileEntries) {
        this.fileEntries = fileEntries;
    }

    @Override
    public String getBaseDirectory() {
        return this.baseDirectory;
    }

    @Override
    public String getAppDirectory() {
        // Same directory as getBaseDirectory; null for the no-argument constructor.
        return this.baseDirectory;
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    @Override
    public boolean isDebug() {
        // Only a debug launch property equal to true, in any case, counts; a missing one gives
        // false.
        return Boolean.parseBoolean(this.getProperty("debug"));
    }

    @Override
    public boolean isCompactFont() {
        // Parsed from lookupValue, so a session setting overrides an application property with the
        // same key.
        return Boolean.parseBoolean(this.lookupValue("compactFont"));
    }

    @Override
    public UserScope getUserScope() {
        // Fixed at RETAIL, so in this class isLoggingEnabled is always true, and isAuditEnabled
        // and isReadable are always false.
        return UserScope.RETAIL;
    }

    @Override
    public boolean isInternal() {
        return false;
    }

    @Override
    public boolean isPrivileged() {
        return false;
    }

    @Override
    public UrlRegion getServerRegion() {
        return UrlFormatter.getInstance().getRegion();
    }

    // ---- user ---------------------------------------------------------------------------------

    /**
     * The user name of the session (AppSettings stores it under this name).
     */
    @Override
    public void setRegion(final String r) {
        this.userName = r;
    }

    /**
     * The user name of the session.
     */
    @Override
    public String getServerHost() {
        return this.userName;
    }

    @Override
    public String getUsername() {
        // Reads the same field that setRegion writes and getServerHost returns, so these three
        // share one value.
        return this.userName;
    }

    @Override
    public void setHostName(final String host) {
        // The host name also drives isProxyEnabled: any non-null value turns it on.
        this.hostName = host;
    }

    @Override
    public String getPassword() {
        return this.secret;
    }

    @Override
    public void setSecret(final String secret) {
        this.secret = secret;
    }

    @Override
    public void setCredentials(final byte[] val) {
        // Keeps the array passed in, so a later change to that array shows here as well.
        this.credentials = val;
    }

    @Override
    public String getClientId() {
        return this.clientId;
    }

    @Override
    public void setClientId(final String clientId) {
        this.clientId = clientId;
    }

    @Override
    public String getSessionToken() {
        return this.sessionToken;
    }

    @Override
    public void setSessionToken(final String token) {
        this.sessionToken = token;
    }

    @Override
    public UserProfile getUserProfile() {
        return this.userProfile;
    }

    @Override
    public void setUserProfile(final UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    @Override
    public Boolean getRememberLogin() {
        return this.rememberLogin;
    }

    @Override
    public void setRememberLogin(final Boolean val) {
        this.rememberLogin = val;
    }

    @Override
    public AccountInfo getAccount() {
        return this.account;
    }

    public void setAccount(final AccountInfo account) {
        this.account = account;
    }

    @Override
    public LoginHistory getModelSettings() {
        return this.loginHistory;
    }

    @Override
    public LoginInfo getLoginInfo() {
        // Always the shared NULL_INFO; this session keeps no login info of its own.
        return LoginInfo.NULL_INFO;
    }

    // ---- connection ---------------------------------------------------------------------------

    @Override
    public Endpoint getConnectionConfig() {
        return this.connectionConfig;
    }

    @Override
    public void setConnectionConfig(final Endpoint connectionConfig) {
        this.connectionConfig = connectionConfig;
    }

    @Override
    public void setAlternateConnectionConfig(final Endpoint connectionConfig) {
        this.alternateConnectionConfig = connectionConfig;
    }

    @Override
    public Endpoint getServerEndpoint() {
        // The alternate endpoint is used only when the configured one is SSL and an alternate is
        // set; otherwise the configured one is used, which may be null.
        return this.connectionConfig != null && this.connectionConfig.isSsl() && this.alternateConnectionConfig != null
                ? this.alternateConnectionConfig : this.connectionConfig;
    }

    @Override
    public boolean isUsingDefaultEndpoint() {
        // False before any connection endpoint exists; true when it equals the default from the
        // settings, which makes the login window's connection choose HotBackupStrategy.ON.
        return this.connectionConfig != null && this.connectionConfig.equals(this.defaultEndpoint);
    }

    @Override
    public Endpoint getPeer() {
        // Until setCurrentServer supplies a reached server, the peer is whichever endpoint
        // getServerEndpoint chooses.
        return this.currentServer != null ? this.currentServer : this.getServerEndpoint();
    }

    /**
     * The server the connection reached (a hot-backup peer may stand in for the configured one).
     */
    @Override
    public void setCurrentServer(final Endpoint server) {
        this.currentServer = server;
    }

    /**
     * Logging is restricted for restricted users.
     */
    @Override
    public boolean isLoggingEnabled() {
        return this.getUserScope() != UserScope.RESTRICTED;
    }

    /**
     * QA and enterprise users get the audit trace.
     */
    @Override
    public boolean isAuditEnabled() {
        return this.getUserScope() == UserScope.QA || this.getUserScope() == UserScope.ENTERPRISE;
    }

    /**
     * The connection policy of the session; without hot backup the plain one, whose host set
     * (cookbook mode) the settings name ([Communication] useCookbook).
     */
    @Override
    public synchronized ConnectionManager getConnectionSettings() {
        // Built lazily once under the lock; setConnectionSettings may replace it, and after it is
        // set to null the next call builds a new default.
        if (this.connectionSettings == null) {
            this.connectionSettings = new ConnectionManager() {
                @Override
                protected LoginSession getLogin() {
                    return DefaultLoginProvider.this;
                }

                @Override
                protected ConnectionUrlSettings getSettings() {
                    // The ini is read each time the returned settings are asked for their mode,
                    // not once when this manager is built.
                    return () -> CookbookMode.fromIniValue(IniFile.getValue("Communication", "useCookbook", ""));
                }
            };
        }
        return this.connectionSettings;
    }

    @Override
    public synchronized void setConnectionSettings(final ConnectionManager connectionSettings) {
        this.connectionSettings = connectionSettings;
    }

    @Override
    public String getConnectionOptions() {
        // Uses the settings-first rule of lookupValue, as getConnectionSetting does.
        return this.lookupValue("ConnectionOptions");
    }

    @Override
    public String getConnectionSetting() {
        return this.lookupValue("ConnectionSetting");
    }

    @Override
    public boolean isExempt() {
        // Having no connection endpoint counts as exempt; otherwise the endpoint must be in
        // EXEMPT_CONFIGS.
        return this.connectionConfig == null || EXEMPT_CONFIGS.contains(this.connectionConfig);
    }

    @Override
    public boolean isSecure() {
        return this.connectionConfig != null && this.connectionConfig.isSsl();
    }

    @Override
    public boolean isProxyEnabled() {
        return this.hostName != null;
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    @Override
    public void setConnected(final boolean connected) {
        this.connected = connected;
    }

    @Override
    public boolean isDisconnectedCleanly() {
        // Derived only from the connected flag: any session that is not connected counts as
        // cleanly disconnected.
        return !this.connected;
    }

    @Override
    public boolean isReconnecting() {
        // Needs both a pending auto-login and a live connection.
        return this.autoLoginPending && this.connected;
    }

    @Override
    public GstatMessageManager getStatistics() {
        return this.statistics;
    }

    public void setStatistics(final GstatMessageManager statistics) {
        this.statistics = statistics;
    }

    @Override
    public AuthHandler getAuthHandler() {
        return this.authHandler;
    }

    @Override
    public void setAuthHandler(final AuthHandler authHandler) {
        this.authHandler = authHandler;
    }

    // ---- state --------------------------------------------------------------------------------

    @Override
    public boolean isReady() {
        return this.ready;
    }

    public void setReady(final boolean ready) {
        this.ready = ready;
    }

    @Override
    public void setAuthenticated(final boolean b) {
        this.authenticated = b;
    }

    @Override
    public boolean isLoggedIn() {
        return this.authenticated;
    }

    @Override
    public boolean isSessionValid() {
        // Valid only once authenticated and holding a token; setAuthenticated(true) alone is not
        // enough.
        return this.authenticated && this.sessionToken != null;
    }

    @Override
    public boolean isReadable() {
        return this.isAuditEnabled();
    }

    @Override
    public boolean isWritable() {
        // The inverse of the readOnly setting found through lookupValue.
        return !this.isReadOnly();
    }

    @Override
    public boolean isReadOnly() {
        // Only a readOnly value equal to true, ignoring case, makes the session read-only; a
        // missing value means writable.
        return Boolean.parseBoolean(this.lookupValue("readOnly"));
    }

    @Override
    public boolean isAutoLogin() {
        // Reports the flag set by setAutoStart, not the pending state set by setAutoLoginPending.
        return this.autoStart;
    }

    @Override
    public void setAutoStart(final boolean b) {
        this.autoStart = b;
    }

    @Override
    public void setAutoLoginPending(final boolean pending) {
        this.autoLoginPending = pending;
    }

    @Override
    public void setRestartRequired(final boolean autoStart) {
        this.restartRequired = autoStart;
    }

    @Override
    public Boolean getAutoRestartFlag() {
        // Null while no restart handler is set, whatever restartRequired holds; with a handler
        // set, the flag is boxed, so true gives TRUE.
        return this.restartHandler == null ? null : Boolean.valueOf(this.restartRequired);
    }

    @Override
    public void setRestartHandler(final AutoRestartDescriptor restartHandler) {
        this.restartHandler = restartHandler;
    }

    @Override
    public AutoRestartDescriptor getAutoRestart() {
        return this.restartHandler;
    }

    @Override
    public boolean isDemoMode() {
        return IniFile.isDemoMode();
    }

    @Override
    public boolean isPaperTrading() {
        // Paper only when the default ini's trading mode equals p exactly; any other value, or
        // null, makes isLiveTrading true.
        return "p".equals(IniFile.getTradingMode(IniFile.getDefault()));
    }

    @Override
    public boolean isLiveTrading() {
        return !this.isPaperTrading();
    }

    @Override
    public boolean isTrialMode() {
        return false;
    }

    @Override
    public boolean isServerMode() {
        return false;
    }

    @Override
    public boolean isFirstRun() {
        // A first run is judged by the ini having no last user, not by this session's fields.
        return IniFile.getLastUser() == null;
    }

    @Override
    public boolean isUpdateAvailable() {
        return false;
    }

    @Override
    public synchronized Boolean getStoreSettingsOnServer() {
        return this.storeSettingsOnServer;
    }

    @Override
    public synchronized void setStoreSettingsOnServer(final Boolean store) {
        this.storeSettingsOnServer = store;
    }

    @Override
    public Boolean getDefaultStoreSettings() {
        // Set only by loadSettings; no setter here changes it.
        return this.defaultStoreSettings;
    }

    // ---- files --------------------------------------------------------------------------------

    @Override
    public boolean isEncrypted() {
        return this.credentials != null;
    }

    /**
     * The key of the encrypted settings files: FileAccessor hands it to EncryptingOutputStream as
     * its key.
     */
    @Override
    public byte[] getWriterVersion() {
        return this.credentials;
    }

    /**
     * The key id written into the encrypted settings files (FileAccessor's second argument).
     */
    @Override
    public String getMinReaderVersion() {
        return this.clientId;
    }

    @Override
    public ClientConfig getConfig() {
        // Created on the first call from the base directory and the debug flag at that moment; a
        // later change to the debug property does not rebuild it.
        if (this.config == null) {
            this.config = new ClientConfig(this.baseDirectory, this.isDebug());
        }
        return this.config;
    }

    // ---- CCP features -------------------------------------------------------------------------

    @Override
    public synchronized boolean isFeatureEnabled(final CcpConnectionFeature feature) {
        // An EnumSet membership test; a feature stays enabled until the next reset.
        return this.features.contains(feature);
    }

    @Override
    public synchronized void setFeatureEnabled(final CcpConnectionFeature feature) {
        this.features.add(feature);
    }

    @Override
    public synchronized void onCcpConnectionFeatureReset() {
        this.features.clear();
    }

    @Override
    public boolean hasFeature(final CcpConnectionFeature feature) {
        // Goes through isFeatureEnabled, so it takes the same lock.
        return this.isFeatureEnabled(feature);
    }
}
