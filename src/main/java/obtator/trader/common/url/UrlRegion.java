/*
 * Login server regions kept as shared constants, each with a short name, live and gateway hosts,
 * an optional set of further hosts, a port and a default-region flag. All host matching goes
 * through accepts, which matchesHost and UrlBase.isChinesePeer rely on. Subclasses may override
 * accepts to widen matching and isRestricted to mark a region restricted. Because the class is
 * abstract, every constant is an instance of some subclass, if only an empty anonymous one.
 */
package obtator.trader.common.url;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A server region: its short name (the key stored in the ini), the live and gateway host names
 * peers are matched against, and the port. Restricted regions are offered only to internal or
 * privileged logins.
 */
public abstract class UrlRegion {

    public static final UrlRegion DEFAULT = new NewYorkRegion("us", "ndc1.tradehub.example", "ndc1-hb1.tradehub.example", 4000, true);
    public static final UrlRegion SECOND = new EuropeRegion("eu", "zdc1.tradehub.example", "zdc1-hb1.tradehub.example", 4000, false);
    public static final UrlRegion THIRD = new AsiaHkRegion("hk", "hdc1.tradehub.example", "hdc1-hb1.tradehub.example", 4000, false);
    public static final UrlRegion FOURTH = new ChicagoRegion("chi", "cdc1.tradehub.example", "cdc1-hb1.tradehub.example", 4000, false);
    /**
     * Anonymous subclass only to answer isRestricted with true; the null host set becomes an empty
     * one in the constructor.
     */
    public static final UrlRegion INTERNAL = new UrlRegion("int", "tws.tradehub.example", "tws_hb1.tradehub.example", 4000, null) {
        @Override
        public boolean isRestricted() {
            return true;
        }
    };
    public static final UrlRegion SIXTH = new AsiaSingaporeRegion("sg", "gdc1.tradehub.example", "gdc1-hb1.tradehub.example", 4000, false);
    /**
     * The empty body is needed because UrlRegion is abstract; UrlBase.isChinesePeer checks peers
     * against this region and EIGHTH.
     */
    public static final UrlRegion SEVENTH = new UrlRegion("cn", "mcgw1.tradehub-cn.example", "mcgw1-hb1.tradehub-cn.example", 4000, null) {
    };
    /**
     * Live and gateway host are the same name here, so either comparison in accepts matches it.
     */
    public static final UrlRegion EIGHTH = new UrlRegion("cn2", "mcgw1-hb2.tradehub-cn.example", "mcgw1-hb2.tradehub-cn.example", 4000, null) {
    };
    /**
     * Restricted like INTERNAL; its hosts are given as empty strings, its port is 4001 rather than
     * 4000.
     */
    public static final UrlRegion INTERNAL_GATEWAY = new UrlRegion("intgw", "", "", 4001, null) {
        @Override
        public boolean isRestricted() {
            return true;
        }
    };
    public static final UrlRegion UNRESOLVED = new AcceptAllUrlRegion("unresolved", "", "", 0);

    /**
     * Hosts shared by several regions, told apart by port.
     */
    public static final Set<String> PORT_BOUND_HOSTS = Collections.unmodifiableSet(
            new HashSet<>(Collections.singletonList(INTERNAL_GATEWAY.getHost())));

    private final String name;
    private final String hostLive;
    private final String hostGw;
    private final int port;
    private final boolean defaultRegion;
    private final Set<String> otherHosts;

    protected UrlRegion(String name, String hostLive, String hostGw, int port, Set<String> otherHosts) {
        this(name, hostLive, hostGw, port, false, otherHosts);
    }

    protected UrlRegion(String name, String hostLive, String hostGw, int port, boolean defaultRegion,
            Set<String> otherHosts) {
        this.name = name;
        this.hostLive = hostLive;
        this.hostGw = hostGw;
        this.port = port;
        this.defaultRegion = defaultRegion;
        // A null set is swapped for an empty one so accepts can call contains without a null
        // check.
        this.otherHosts = otherHosts == null ? Collections.<String>emptySet() : otherHosts;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return hostLive;
    }

    public int getPort() {
        return port;
    }

    public boolean isDefaultRegion() {
        return defaultRegion;
    }

    public boolean isRestricted() {
        return false;
    }

    /**
     * True when the (lower-case, trimmed) host is one of this region's hosts.
     */
    public boolean matchesHost(String host) {
        // Delegates to accepts, so a subclass overriding accepts changes matchesHost as well.
        return accepts(host);
    }

    public boolean accepts(String host) {
        if (host == null) {
            return false;
        }
        // Live and gateway hosts compare ignoring case, so SEVENTH accepts
        // "MCGW1.TRADEHUB-CN.EXAMPLE"; entries of otherHosts are found with the set's contains, by
        // equals, so there the case must match.
        return host.equalsIgnoreCase(hostLive) || host.equalsIgnoreCase(hostGw) || otherHosts.contains(host);
    }

    @Override
    public String toString() {
        // Prints the short name, e.g. "cn" for SEVENTH.
        return name;
    }
}
