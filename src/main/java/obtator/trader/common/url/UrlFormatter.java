/*
 * Resolves which UrlRegion the client runs in and turns configured settings into host names.
 * detectRegion picks the region from the ini file, then from a suggested name, then from the login
 * peer, and falls back to UNRESOLVED. getAvailableRegions builds the list shown for the current
 * login. getDamHost and getSetting read the shared settings map and substitute the webserver host.
 * getHostIp maps known host names to fixed addresses in smoke modes. Instances come from
 * getInstance, which defers to the server bridge when it is active and otherwise keeps one lazily
 * built formatter.
 */
package obtator.trader.common.url;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.iserver.IServerSession;
import obtator.iserver.ServerState;
import obtator.jclient.login.LoginContextHolder;
import obtator.jclient.login.LoginDates;
import obtator.jclient.login.LoginSession;
import obtator.jconnection.ContractMatcher;
import obtator.jconnection.Endpoint;
import obtator.jsetting.IniFile;
import obtator.jsetting.IniSettings;
import obtator.jutils.SLogging.Warning;
import obtator.jutils.StringUtils;

public class UrlFormatter {
    private static final Logger LOG = LogManager.getLogger(UrlFormatter.class);
    public static final String REGION_WEBSERVER_KEY = "region_webserver";
    private static final String WEBSERVER_PLACEHOLDER = "%WEBSERVER%";
    private static final String REGION_DAM_KEY = "region_dam";

    /**
     * The region in effect; it starts at DEFAULT until detectRegion or setLogin replaces it.
     */
    protected UrlRegion region = UrlRegion.DEFAULT;
    /**
     * Set by detectRegion only when the ini or suggested name resolves to a region; otherwise it
     * is cleared to null.
     */
    protected UrlRegion regionOverride;
    // to see prints only once
    private boolean notifyCustomDam = true;

    private LoginSession login;
    /**
     * Candidate regions in the order the constructor adds them; name and peer matching return the
     * first hit, so this order decides ties.
     */
    private final List<UrlRegion> regions = new ArrayList<>();
    /**
     * Wrapped for synchronized access because putSetting and the getters can run on different
     * threads.
     */
    private final Map<String, String> settings = Collections.synchronizedMap(new NormalizingMap(this));

    public static boolean enabled = false;
    private static volatile UrlFormatter instance;

    /**
     * An active server bridge supplies its own formatter. Otherwise the instance is built once
     * with double-checked locking on the volatile field.
     */
    public static UrlFormatter getInstance() {
        IServerSession server = ServerState.getBridge();
        if (server.isActive()) {
            return ServerState.getBridge().getUrlFormatter();
        }
        if (instance == null) {
            synchronized (UrlRegion.class) {
                if (instance == null) {
                    instance = new UrlFormatter();
                }
            }
        }
        return instance;
    }

    public static void setInstance(UrlFormatter instance) {
        UrlFormatter.instance = instance;
    }

    public UrlRegion getRegion() {
        return region;
    }

    public LoginSession getLogin() {
        return login;
    }

    /**
     * Replaces the current region directly, without touching regionOverride.
     */
    public void setLogin(UrlRegion login) {
        this.region = login;
    }

    /**
     * The first session wins: a later call logs a warning and keeps the stored session.
     */
    public void setLoginSession(LoginSession login) {
        if (getLogin() != null) {
            LOG.warn("Error", new Warning("Region is already set"));
            return;
        }
        this.login = login;
    }

    public UrlFormatter() {
        regions.add(UrlRegion.DEFAULT);
        regions.add(UrlRegion.SECOND);
        regions.add(UrlRegion.THIRD);
        regions.add(UrlRegion.FOURTH);
        regions.add(UrlRegion.INTERNAL);
        regions.add(UrlRegion.SIXTH);
        regions.add(UrlRegion.SEVENTH);
        regions.add(UrlRegion.EIGHTH);
    }

    public boolean isKnown() {
        return region != UrlRegion.UNRESOLVED;
    }

    /**
     * Example: with no login the flag is false, so only non-restricted regions pass; an internal
     * or privileged login gets only restricted ones.
     */
    public List<UrlRegion> getAvailableRegions() {
        List<UrlRegion> toReturn = new ArrayList<>();

        for (UrlRegion temp : regions) {
            boolean isTo = null != getLogin() && (getLogin().isInternal() || getLogin().isPrivileged());

            // internal or privileged logins get the restricted regions, all others the open ones
            if (isTo == temp.isRestricted()) {
                toReturn.add(temp);
            }
        }
        // The current region is appended even when the filter excluded it, so it is always
        // offered.
        if ((null != region) && (! toReturn.contains(region))) {
            toReturn.add(region);
        }
        // Without a login session there is no peer to add a region for.
        UrlRegion regionByPeer = null == getLogin() ? null : findRegionByPeer(getLogin().getPeer());
        if (  null != regionByPeer ) {
            if (!toReturn.contains(regionByPeer)) {
                toReturn.add(regionByPeer);
            }
        }

        return toReturn;
    }

    public boolean hasRegionOverride() {
        return regionOverride != null;
    }

    /**
     * Since setLoginSession ignores a second session, the stored login may differ from the
     * argument, but all decisions below use the argument.
     */
    public void detectRegion(LoginSession login, String dflRegion) {
        setLoginSession(login);

        String iniRegionAsString = readIniRegion();
        UrlRegion iniRegion = findRegionByName(iniRegionAsString);
        LOG.debug("Region: from ini {} -> {}", iniRegionAsString, iniRegion);
        UrlRegion dfl = iniRegion;
        // An ini region takes precedence over the caller's suggestion.
        if (null == dfl) {
            dfl = findRegionByName(dflRegion);
            LOG.debug("Region: suggested {} -> {}", dflRegion, dfl);
        }
        if (null != dfl) {
            boolean isTo = login.isInternal();
            if (isTo) {
                isTo = StringUtils.areEqual(dfl.getName(), UrlRegion.INTERNAL.getName());
            }
            // Only an internal login whose chosen region is INTERNAL gets here; if its peer host
            // equals the gateway host, the peer decides the region instead.
            if (isTo) {
                // in case of an internal login through the gateway, use the peer
                UrlRegion peerTo = UrlRegion.INTERNAL_GATEWAY;
                if (StringUtils.areEqual(peerTo.getHost(), login.getPeer().getHost())) {
                    dfl = findRegionByPeer(login.getPeer());
                    LOG.debug("Region: refine 'int' by peer {} -> {}", login.getPeer().describe(), dfl);
                }
            }
            this.regionOverride = dfl;
            this.region = regionOverride;
        } else {
            // With no named region, the peer host alone picks the region, and no override is
            // recorded.
            this.regionOverride = null;
            dfl = findRegionByPeer(login.getPeer());
            if (null != dfl) {
                this.region = dfl;
                LOG.debug("Region: by peer {} -> {}", login.getPeer().describe(), dfl);
            } else {
                this.region = UrlRegion.UNRESOLVED;
            }
        }
        LOG.info("Region: {}", region);
    }

    private String getWebserverHost() {
        return settings.get(REGION_WEBSERVER_KEY);
    }

    protected UrlRegion findRegionByPeer(Endpoint peer) {
        return matchRegionByPeer(peer, regions);
    }

    /**
     * Returns the first region that claims the host, after the peer passes through
     * ContractMatcher.stripHotBackup and its host is lowercased and trimmed. A null peer or empty
     * host gives null.
     */
    public static UrlRegion matchRegionByPeer(Endpoint peer, Iterable<UrlRegion> regions) {
        if (peer == null) {
            return null;
        }
        if (StringUtils.isEmpty(peer.getHost())) {
            return null;
        }
        Endpoint normalizedPeer = ContractMatcher.stripHotBackup(peer);
        String host = normalizedPeer.getHost().toLowerCase().trim();
        for (UrlRegion proposal : regions) {
            boolean isTo = proposal.matchesHost(host);
            if (isTo) {
                // hosts in the port-bound set also have to match the region's port
                if (proposal.getPort() == normalizedPeer.getPort()
                        || !UrlRegion.PORT_BOUND_HOSTS.contains(host)) {
                    return proposal;
                }
            }
        }
        return null;
    }

    protected UrlRegion findRegionByName(String name) {
        return matchRegionByName(name, regions);
    }


    /**
     * UNRESOLVED is recognised by name even though it is not among the candidates, so a stored
     * UNRESOLVED round-trips through the ini file.
     */
    public static UrlRegion matchRegionByName(String name, Iterable<UrlRegion> regions) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        for (UrlRegion proposal : regions) {
            boolean isTo = StringUtils.areEqual(name, proposal.getName());
            if (isTo) {
                return proposal;
            }
        }
        if (StringUtils.areEqual(name, UrlRegion.UNRESOLVED.getName())) {
            return UrlRegion.UNRESOLVED;
        }
        return null;
    }

    public void saveRegion() {
        storeRegion(region);
    }

    /**
     * Prefers the region saved in the ini file over the one currently in memory.
     */
    public UrlRegion getStartupRegion() {
        String region = readIniRegion();
        UrlRegion iniRegion = findRegionByName(region);
        return iniRegion != null ? iniRegion : this.region;
    }

    /**
     * Any exception while reading is logged and treated as no stored region.
     */
    private String readIniRegion() {
        try {
            IniSettings i = new IniSettings();
            if (!i.hasKey(IniSettings.getRegionKey())) {
                return null;
            }
            return i.readValue(i);

        } catch (Exception e) {
            LOG.info("Exception: " + e, e);
        }
        return null;
    }

    /**
     * When the settings are mirrored the same key is written a second time.
     */
    public void storeRegion(UrlRegion region) {
        IniSettings.writeValue(IniSettings.getRegionKey(), region.getName());

        if (IniSettings.isMirrored()) {
            IniSettings.writeValue(IniSettings.getRegionKey(), region.getName());
        }
    }

    /**
     * The custom host comes from the login property SsoRegionDamHost. Without it the region_dam
     * setting is used, and only a null result falls back to the built-in host, so an empty setting
     * is returned as empty.
     */
    public String getDamHost() {
        String customHost = null;
        // Nothing else sets the login session; it is the launcher's once LoginSetup made it.
        if (login == null && LoginContextHolder.current() != null) {
            setLoginSession(LoginContextHolder.current().getProvider());
        }
        if (login != null) {
            customHost = login.getProperty("SsoRegionDamHost");
        }
        String damHost = null;
        if (StringUtils.isNotEmpty(customHost)) {
            damHost = customHost;
            // Logs the custom host only on the first call.
            if (notifyCustomDam) {
                notifyCustomDam = false;
                LOG.info("Using custom DAM host {}", damHost);
            }
        } else {
            damHost = getSetting(REGION_DAM_KEY);
        }
        if (damHost == null) {
            damHost = "api.broker.example";
        }
        return damHost;
    }


    /**
     * Settings may contain the webserver placeholder, which is filled with the region_webserver
     * setting on each read.
     */
    public String getSetting(String key) {
        return replaceWebserver(settings.get(key), getWebserverHost());
    }

    public static String replaceWebserver(String value, String webserver) {
        if (StringUtils.isNotEmpty(webserver)) {
            if (StringUtils.isNotEmpty(value)) {
                value = value.replaceFirst(WEBSERVER_PLACEHOLDER, webserver);
            }
        }
        return value;
    }

    /**
     * Turns null into an empty string so that callers can test with isEmpty.
     */
    private static String trimValue(String value) {
        return StringUtils.nullToEmpty(value).trim();
    }

    public void putSetting(String key, String value) {
        settings.put(key, value);
    }


    /**
     * The login server set in the settings (ini [Logon] ServerHost and ServerPort), or null when
     * no host is set. A missing or unreadable port gives 0.
     */
    public ServerAddress getServerOverride() {
        IniFile ini = IniFile.getDefault();
        if (ini == null) {
            return null;
        }
        String host = trimValue(ini.getValue("Logon", "ServerHost"));
        if (host.isEmpty()) {
            return null;
        }
        // An empty or missing port also fails parsing and ends up as 0.
        int port = 0;
        try {
            port = Integer.parseInt(trimValue(ini.getValue("Logon", "ServerPort")));
        } catch (NumberFormatException e) {
            LOG.warn("Invalid [Logon] ServerPort, using 0");
        }
        return new ServerAddress(host, port);
    }

    /**
     * The host name to resolve for the endpoint in the given mode (see getHostIp).
     */
    public static String format(Endpoint endpoint, CookbookMode mode) {
        return getHostIp(endpoint, mode);
    }

    /**
     * Compares with the region of whichever instance getInstance returns, so an active bridge's
     * formatter is the one consulted.
     */
    public static boolean isCurrentRegion(UrlRegion region) {
        if (null == region) {
            return false;
        }
        if (region.equals(getInstance().getRegion())) {
            return true;
        }
        return false;
    }

    /**
     * Hosts that are already IP addresses, and calls with a null mode, return the host unchanged.
     */
    public static String getHostIp(Endpoint hostPort, CookbookMode mode) {
        if (null == hostPort) return null;
        if (LoginDates.isIpAddress(hostPort.getHost())
                || null == mode) {
            return hostPort.getHost();
        }

        switch (mode) {
        case CCP_SMOKE:
        case SMOKE:
            // Lookup is by the lowercased host name; matches return a fixed address.
            switch (hostPort.getHost().toLowerCase()) {
            case "ndc1.tradehub.example": return "203.0.113.1";
            case "ndc1-hb1.tradehub.example": return "203.0.113.2";
            case "gdc1-hb1.tradehub.example": return "203.0.113.2";
            case "tws.tradehub.example": return "203.0.113.1";
            case "tws_hb1.tradehub.example": return "203.0.113.2";
            case "zdc1.tradehub.example": return "203.0.113.3";
            case "zdc1-hb1.tradehub.example": return "203.0.113.2";
            case "cdc1.tradehub.example": return "203.0.113.2";
            case "cdc1-hb1.tradehub.example": return "203.0.113.1";
            case "hdc1.tradehub.example": return "203.0.113.4";
            case "hdc1-hb1.tradehub.example": return "203.0.113.2";
            case "mcgw1.tradehub-cn.example": return "203.0.113.5";
            case "mcgw1-hb1.tradehub-cn.example": return "203.0.113.6";
            case "mcgw1-hb2.tradehub-cn.example": return "203.0.113.7";
            case "download.brokerage.example": return "203.0.113.8";
            case "download2.brokerage.example": return "203.0.113.8";
            case "misc.brokerage.example": return "203.0.113.9";
            case "wit1.brokerage.example": return "203.0.113.9";
            case "www.brokerage.example": return "203.0.113.10";
            case "brokerage.example": return "203.0.113.10";
            case "www.broker.example": return "203.0.113.10";
            case "broker.example": return "203.0.113.10";
            case "www.accounts.example": return "203.0.113.11";
            case "accounts.example": return "203.0.113.11";
            case "risk.brokerage.example": return "203.0.113.12";
            case "s3.amazonaws.com": return "203.0.113.13";
            default:
                // Unknown hosts are logged unless the bridge hides technical errors, then fall
                // through to return the original host.
                if (!ServerState.getBridge().hideTechnicalErrors()) {
                    LOG.error("missing ip for [{}]", hostPort.getHost().toLowerCase());
                }
                break;
            }
        // Modes other than the two smoke modes skip the lookup.
        default:
        }

        return hostPort.getHost();
    }

    /**
     * Gives the peer string trimmed, with null turned into an empty string.
     */
    static String normalizeHost(String peer) {
        return UrlFormatter.trimValue(peer);
    }

}
