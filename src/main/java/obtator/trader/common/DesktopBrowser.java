package obtator.trader.common;

import java.awt.Frame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jclient.ConnectionAware;
import obtator.jconnection.Connection;
import obtator.jutils.BrowserLauncher;
import obtator.jutils.HttpRequest;
import obtator.jutils.StringUtils;
import obtator.jutils.UrlCreator;

/**
 * Subclasses supply the url and how to open it. Every request built from that url carries the
 * check token given at construction.
 */
abstract public class DesktopBrowser {

    /**
     * @return url or null
     */
    abstract public String getUrl();
    abstract public void open();

    private final UrlCreator.CheckHbSitesToken checkToken;

    public DesktopBrowser() {
        // With no token given, sites are not checked (DO_NOT_CHECK_HB_SITES).
        this(UrlCreator.CheckHbSitesToken.DO_NOT_CHECK_HB_SITES);
    }

    public DesktopBrowser(UrlCreator.CheckHbSitesToken checkToken) {
        this.checkToken = checkToken;
    }

    /**
     * Note: on every invocation a new request object is constructed.
     *
     * @see #createUrlInfo(String)
     */
    public HttpRequest getUrlInfo() {
        final String url = getUrl();
        return createUrlInfo(url);
    }

    /**
     * Creates a request for the given url using this browser's check token.
     *
     * @param url URL.
     * @return HttpRequest, or null for an empty url.
     */
    public HttpRequest createUrlInfo(String url){
        // A null or empty url gives null instead of a request, so callers must check the result.
        return StringUtils.isEmpty(url) ? null: new HttpRequest(url, checkToken);
    }


    private static final Logger logger = LogManager.getLogger(DesktopBrowser.class);

    /**
     * Path fragments of desktop FAQ pages that are redirected to the web index page.
     */
    private static final String FAQ_PATH = "faq/desktop1/desktop.html";
    private static final String BETA_FAQ_PATH = "faq/beta/desktop1/desktop.html";
    private static final String DESKTOP_PATH = "desktop1/desktop.html";
    private static final String WEB_INDEX_PATH = "web1/index.html";


    /**
     * Replaces the desktop page of FAQ urls with the web index page.
     */
    public static String toWebUrl(String url){
        // The url changes only when a guard token is present and the url is non-null. Each desktop
        // fragment is replaced, e.g. ".../faq/desktop1/desktop.html" becomes
        // ".../faq/web1/index.html".
        String wurl = url;
        String s = UiComponents.getGuardToken();

        if (s != null && wurl != null){

            if (wurl.contains(FAQ_PATH)){
                wurl = wurl.replace(DESKTOP_PATH, WEB_INDEX_PATH);
            }
            else if (wurl.contains(BETA_FAQ_PATH)){
                wurl = wurl.replace(DESKTOP_PATH, WEB_INDEX_PATH);
            }
        }

        return wurl;
    }

    public static void openUrlDefault(String url) {
        openUrl(url, false);
    }

    /**
     * Opens the url through the connection of a connection-aware frame,
     * or in the system browser when there is none.
     *
     * @param url Url.
     * @param kludge whether to add an 'ext_browser=true' parameter to the url.
     */
    public static void openUrl(String url, boolean kludge) {
        String s = UiComponents.getGuardToken();

        boolean isBlank = StringUtils.isEmpty(url);
        boolean addParam = isBlank;
        // With a guard token, an empty url is logged and ignored, and the parameter is added only
        // when kludge is set.
        if (s != null) {
            if (isBlank) {
                logger.warn("this method should not be called with null url");
                return;
            }
            addParam = kludge;
        }

        if (addParam) {
            String separator = url;
            if (s != null) {
                // Example: "a?b=1" gets "&ext_browser=true" and "a" gets "?ext_browser=true".
                separator = url.contains("?") ? "&" : "?";
            }
            url = url + separator + "ext_browser=true";
        }

        // The rewrite runs after the parameter is added, so it sees the final url.
        url = toWebUrl(url);


        Connection connection = null;
        // Only the first ConnectionAware frame is used. Its connection may be null.
        Frame[] fa = Frame.getFrames();
        for (int i = 0; i < fa.length; i++) {
            if (s != null && !(fa[i] instanceof ConnectionAware)){
                continue;
            }
            connection = ((ConnectionAware) fa[i]).getConnection();

            break;
        }

        // With a guard token, a found connection shows the url as its status and the system
        // browser is not opened. Without one, the url goes to the browser.
        if (s == null || connection != null) {
            connection.setStatus(url);
            if (s != null) {
                return;
            }
        }

        try {
            // Launch failures are logged, not rethrown.
            BrowserLauncher.openUrl(url, true);
        }
        catch (Exception e) {
            logger.error(e);
        }
    }
}
