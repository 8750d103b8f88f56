package obtator.trader.common.url;

import obtator.jsetting.IniFile;
import obtator.jutils.HttpRequest;
import obtator.jutils.UrlCreator;

/**
 * The URL of a file on the download host. The host is the one set in the settings (ini
 * [Communication] DownloadUrl, e.g. http://host:port/jars); without it there is no URL.
 */
public class UrlBase {

    private final String url;

    private UrlBase(String url) {
        this.url = url;
    }

    private static String getBaseUrl() {
        IniFile ini = IniFile.getDefault();
        String base = ini == null ? null : ini.getValue("Communication", "DownloadUrl");
        if (base == null || base.trim().isEmpty()) {
            return null;
        }
        base = base.trim();
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /**
     * @param path file name relative to the download base, e.g. "locales.jar"
     */
    public static UrlBase forPath(String path) {
        String base = getBaseUrl();
        return new UrlBase(base == null ? null : base + "/" + path);
    }

    public static UrlBase lookup(String path) {
        return forPath(path);
    }

    /**
     * @return the full URL, null when no download host is set
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return a request for the URL, null when there is none
     */
    public HttpRequest toRequest() {
        return url == null ? null : new HttpRequest(url, UrlCreator.CheckHbSitesToken.CHECK_HB_SITES);
    }

    /**
     * True when the peer (host or host:port) is a server of the China regions, whose clients
     * download from the local mirror.
     */
    public static boolean isChinesePeer(String peer) {
        if (peer == null) {
            return false;
        }
        String host = peer.trim().toLowerCase();
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        return UrlRegion.SEVENTH.matchesHost(host) || UrlRegion.EIGHTH.matchesHost(host);
    }

    @Override
    public String toString() {
        return String.valueOf(url);
    }
}
