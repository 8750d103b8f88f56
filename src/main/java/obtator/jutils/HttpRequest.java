/*
 * Wraps a URL string and opens HttpURLConnections to one of a list of endpoints that the
 * CheckHbSitesToken builds from it at construction. The constructors chain down to the
 * four-argument one, which fixes the timeouts and the endpoint list. openConnection then picks an
 * endpoint by index, turns it into a URL adjusted by the connection settings, refuses it if those
 * settings report a blocking status, and applies the timeouts. Static helpers classify, rewrite
 * and hyperlink http and https URLs in strings.
 */
package obtator.jutils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jconnection.Endpoint;
import obtator.jsetting.AppSettings;
import obtator.trader.common.tag.ConnectionStatus;

public class HttpRequest {
    private final static Logger LOG = LogManager.getLogger(HttpRequest.class);

    public static final int DEFAULT_TIMEOUT = 10000;
    public static final int RETRY_LIMIT = 2;
    public static final String HTTP_PREFIX = "http://";
    public static final String HTTPS_PREFIX = "https://";
    public static final String PRIMARY_HOST = "download2.vendor.example";
    public static final String SECONDARY_HOST = "download.vendor-cn.example";

    private final String rawUrl;
    /**
     * openConnection indexes into this list and falls back to entry 0, so an empty list makes
     * openConnection throw IndexOutOfBoundsException.
     */
    private final List<Endpoint> hbList;

    private int readTimeout;
    private int connectTimeout;
    /**
     * Null until resolveUrl first succeeds; once set, toString reports it instead of rawUrl.
     */
    private URL parsedUrl;

    public String getRawUrl() {
        return rawUrl;
    }

    public int getBackupCount() {
        return hbList.size();
    }

    public Endpoint getBackup(int index) {
        return hbList.get(index);
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public HttpRequest(String rawUrl) {
        this(rawUrl, DEFAULT_TIMEOUT, UrlCreator.CheckHbSitesToken.DO_NOT_CHECK_HB_SITES);
    }

    public HttpRequest(String rawUrl, UrlCreator.CheckHbSitesToken checkHbSites) {
        this(rawUrl, DEFAULT_TIMEOUT, checkHbSites);
    }

    public HttpRequest(String rawUrl, int timeout, UrlCreator.CheckHbSitesToken checkHbSites) {
        // The single timeout becomes the read timeout; the connect timeout stays DEFAULT_TIMEOUT,
        // which openConnection maps to the read timeout.
        this(rawUrl, timeout, DEFAULT_TIMEOUT, checkHbSites);
    }

    public HttpRequest(String rawUrl, int readTimeout, int connectTimeout, UrlCreator.CheckHbSitesToken checkHbSites) {
        this.rawUrl = rawUrl;
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
        this.hbList = checkHbSites.makeHbList(rawUrl);

        final boolean doLog = AppLog.isDebugEnabled();

        // Logs only when debug is enabled and more than one endpoint was generated, although the
        // message is written at info level.
        if(doLog && hbList.size() > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("For link '").append(rawUrl).append("' generated Hot Backup PGL with size=").append(hbList.size());
            LOG.info(sb.toString());
        }
    }

    private URL resolveUrl() throws MalformedURLException {
        // A malformed rawUrl stores nothing, so it is parsed again, and throws again, on every
        // call.
        if(parsedUrl == null) {
            parsedUrl = new URL(rawUrl);
        }

        return parsedUrl;
    }

    public HttpURLConnection openConnection() throws MalformedURLException, IOException {
        return openConnection(0);
    }

    public HttpURLConnection openConnection(int index) throws MalformedURLException, IOException {
        // An index outside 0..size-1, including -1, selects the first endpoint instead of failing.
        Endpoint hb = index >= 0 && index < hbList.size() ? hbList.get(index) : hbList.get(0);
        URL rawURL = toUrl(hb);
        // A non-null status means the settings forbid this URL; its message becomes the
        // IOException and no connection is opened.
        ConnectionStatus blocked = AppSettings.getInstance().getConnectionSettings().checkCanConnectURL(rawURL.toExternalForm());

        if (blocked != null) {
            throw new IOException(blocked.getMessage());
        } else {
            HttpURLConnection connection = (HttpURLConnection)rawURL.openConnection();

            connection.setReadTimeout(this.readTimeout);
            // the default connect timeout follows the read timeout
            connection.setConnectTimeout(this.connectTimeout == DEFAULT_TIMEOUT ? this.readTimeout : this.connectTimeout);

            return connection;
        }
    }

    public String getPath2() {
        try {
            return resolveUrl().getPath();
        } catch (MalformedURLException e) {
            LOG.catching(e);
            return null;
        }
    }

    public static URL toUrl(Endpoint hb) throws MalformedURLException {
        if(hb == null) {
            return null;
        } else {
            // Only the endpoint's host string is parsed, so it must hold a full URL including its
            // scheme.
            URL url = new URL(hb.getHost());
            url = AppSettings.getInstance().getConnectionSettings().adjustURL(url);

            return url;
        }
    }

    @Override
    public String toString() {
        if (parsedUrl != null) {
            return parsedUrl.toString();
        } else {
            String url = rawUrl;

            if (AppLog.isEmpty(url)){
                url = "empty URL";
            }

            return url;
        }
    }

    public static boolean isHttpOrHttps(String url) {
        return isHttpUrl(url) || isHttpsUrl(url);
    }

    public static boolean isHttpsUrl(String url) {
        return StringUtils.isNotEmpty(url) && url.startsWith(HTTPS_PREFIX);
    }

    public static boolean isHttpUrl(String url) {
        return StringUtils.isNotEmpty(url) && url.startsWith(HTTP_PREFIX);
    }

    public static String linkify(String html) {
        if(!StringUtils.isEmpty(html)) {
            String htmlLowercase = html.toLowerCase();

            if(htmlLowercase.contains("http")) {
                html = html.replaceAll("(?<!\")(http|https)://[^\\s<]+", "<a href=\"$0\">$0</a>");
            }
        }

        return html;
    }

    public static String toHttps(String url) {
        if(isHttpUrl(url)) {
            url = HTTPS_PREFIX + url.substring(HTTP_PREFIX.length());
        }

        return url;
    }
}
