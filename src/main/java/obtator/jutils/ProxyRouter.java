/*
 * Chooses the proxies for a URI and remembers which ones failed. select starts with the proxy
 * registered for the URI's scheme and, for http and https, adds the system selector's choices. It
 * then uses the per-scheme failure list filled by connectFailed to drop entries in grace or move
 * failed proxies to the end. A direct connection is appended if it is missing, so when IniFile
 * reports proxies disabled only the direct entry is returned.
 */
package obtator.jutils;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jsetting.IniFile;

/**
 * Proxy selector combining configured per-scheme proxies, the system selector
 * and a backoff record of proxies that failed to connect.
 */
public class ProxyRouter extends ProxySelector {
    
    private static final Logger  LOGGER           = LogManager.getLogger(ProxyRouter.class);

    public static final ProxySelector SYSTEM_SELECTOR;
    static {
    	// Set before the default selector is captured, so that SYSTEM_SELECTOR is asked to use the
    	// operating system's proxy settings.
    	System.setProperty("java.net.useSystemProxies", "true");
        SYSTEM_SELECTOR = ProxySelector.getDefault();
    }

    private static final ProxyRouter  INSTANCE          = new ProxyRouter();
    public static ProxyRouter getInstance() {
        return INSTANCE;
    }

    private ProxyRouter() {
        // During class initialisation INSTANCE is still null, so only the first construction
        // passes.
        if (INSTANCE != null) throw new AssertionError();
    }

    /**
     * Keyed by URI scheme as select looks it up, with at most one proxy per scheme.
     */
    private final ConcurrentMap<String, Proxy> proxiesByScheme = new ConcurrentHashMap<String, Proxy>();

    /**
     * Set the proxy to use for the given key.
     * @param key
     * @param proxy
     */
    public void setProxy(String key, Proxy proxy) {
        proxiesByScheme.put(key, proxy);
    }

    /**
     * Remove a proxy from direct use.
     * @param key
     */
    public void removeProxy(String key) {
        proxiesByScheme.remove(key);
    }

    /**
     * Proxies that failed to connect, with their backoff state, per scheme.
     */
    private final ConcurrentMap<String, CopyOnWriteArrayList<ProxyBackoff>> failures = new ConcurrentHashMap<String, CopyOnWriteArrayList<ProxyBackoff>>();

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        final String scheme = uri.getScheme();
        final Proxy.Type proxyType = toProxyType(scheme);
        // The type comes from the scheme, e.g. an https failure records an HTTP-type proxy at the
        // failing socket address.
        final Proxy proxy = new Proxy(proxyType, sa);
        markFailed(failures, scheme, proxy);
        LOGGER.error("PROXY Failed to connect to {} via {}.", uri, proxy);
    }

    @Override
    public List<Proxy> select(URI uri) {
        final List<Proxy> proxies = new ArrayList<Proxy>();
        final String scheme = uri.getScheme();
        if (!IniFile.isProxyDisabled()) {
            final Proxy configured = proxiesByScheme.get(scheme);
            if (configured != null) {
                proxies.add(configured);
            }
            final List<ProxyBackoff> backoffs;
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                // The system selector's result may be null, which is checked, and duplicates of
                // the configured proxy are skipped.
                final List<Proxy> systemProxyCandidates = SYSTEM_SELECTOR.select(uri);
                if (systemProxyCandidates != null) {
                    for (Proxy proxy : systemProxyCandidates) {
                        if (!proxies.contains(proxy)) {
                            proxies.add(proxy);
                        }
                    }
                }
                // fall through with failures for scheme
                backoffs = failures.get(scheme);
            } else {
                backoffs = failures.get(scheme);
            }
            if (backoffs != null) {
                // sort a copy by backoff order
                final List<ProxyBackoff> candidates = new ArrayList<ProxyBackoff>(backoffs);
                Collections.sort(candidates, ProxyBackoff.getOrder());
                for (ProxyBackoff candidate : candidates) {
                    // An entry in grace is dropped from the failure record, and its proxy keeps
                    // its current place in the list.
                    if (candidate.isInGrace()) {
                        backoffs.remove(candidate);
                    } else if (! candidate.isWaiting()) {
                        // move a failed proxy behind the others
                        if (proxies.remove(candidate.getProxy())) {
                            proxies.add(candidate.getProxy());
                        }
                    } else {
                        // still waiting: left as is
                    }
                }
            }
        }
        // If the system selector already returned the direct entry, it keeps its earlier position
        // and is not added again.
        if (!proxies.contains(Proxy.NO_PROXY)) {
            // always allow a direct connection
            proxies.add(Proxy.NO_PROXY);
        }
        LOGGER.debug("PROXY selection for {}: {}.", uri, proxies);
        return proxies;
    }

    /**
     * putIfAbsent makes sure one list per scheme is created and shared. A proxy already recorded,
     * matched with sameProxy, is replaced by its nextBackoff; a new failure gets a fresh
     * ProxyBackoff. Either way the entry is appended at the end.
     */
    private static void markFailed(ConcurrentMap<String, CopyOnWriteArrayList<ProxyBackoff>> failures, String scheme, Proxy proxy) {
        final CopyOnWriteArrayList<ProxyBackoff> doubt = new CopyOnWriteArrayList<ProxyBackoff>();
        final CopyOnWriteArrayList<ProxyBackoff> context = failures.putIfAbsent(scheme, doubt);
        final CopyOnWriteArrayList<ProxyBackoff> toBeUp = context == null ? doubt : context;
        ProxyBackoff previousBackoff = new ProxyBackoff(proxy);
        for (ProxyBackoff candidate : toBeUp) {
            if (StringUtils.sameProxy(candidate.getProxy(), proxy)) {
                toBeUp.remove(candidate);
                previousBackoff = candidate.nextBackoff();
                break;
            }
        }
        toBeUp.add(previousBackoff);
    }

    private static Proxy.Type toProxyType(String scheme) {
        // Only the scheme name "socket", in any case, maps to SOCKS.
        return "socket".equalsIgnoreCase(scheme)
                ? Proxy.Type.SOCKS
                : Proxy.Type.HTTP;
    }

}
