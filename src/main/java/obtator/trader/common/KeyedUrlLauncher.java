/*
 * Browser target whose url comes from the UrlFormatter setting for a key. When the guard token is
 * non-null, an empty setting is replaced by a fixed fallback url. getUrl, hasUrl and the open and
 * request helpers all resolve through resolveUrl, so each call reads the current setting.
 */
package obtator.trader.common;

import obtator.jutils.AppLog;
import obtator.jutils.HttpRequest;
import obtator.jutils.StringUtils;
import obtator.jutils.UrlCreator;
import obtator.trader.common.url.UrlFormatter;

/**
 * Opens urls looked up by key, falling back to a fixed url when the key has no setting.
 */
public class KeyedUrlLauncher extends DesktopBrowser {

    public String getKey() {
        return key;
    }

    protected final String key;

    protected final String fallbackUrl;

    protected KeyedUrlLauncher(String key, String fallbackUrl) {
        this(UrlCreator.CheckHbSitesToken.DO_NOT_CHECK_HB_SITES, key, fallbackUrl);
    }

    protected KeyedUrlLauncher(UrlCreator.CheckHbSitesToken t, String key, String fallbackUrl){
        super(t);
        this.key = key;
        this.fallbackUrl = fallbackUrl;
    }



    /**
     * @return String url
     */
    @Override
    public String getUrl() {
        String gt = UiComponents.getGuardToken();
        String url = null;

        url = resolveUrl();

        if (gt != null){
            if (StringUtils.isEmpty(url)) {
                AppLog.logWarning("Acme URL with key ='" + key + "' is undefined or using before MiscUrl response received.");
            }
        }
        return url;
    }

    public boolean isUrlBlank(){
        String s = UiComponents.getGuardToken();
        String url;
        if (s != null) {
            boolean b = hasUrl();
            // getUrl is skipped when no url resolves, which avoids its warning; the result is
            // whether the url is http or https.
            url = b ? getUrl() : "";
        } else {
            url = getUrl();
        }
        return HttpRequest.isHttpOrHttps(url);
    }

    /**
     * Http(s) urls become the fallback url, anything else is used as key.
     */
    public static KeyedUrlLauncher forKey(String url) {
        // For example, an http(s) string becomes the fallback with a null key, while anything
        // else, such as a setting name, becomes the key with no fallback.
        return HttpRequest.isHttpOrHttps(url) ?
                new KeyedUrlLauncher(null, url) :
                new KeyedUrlLauncher(url, null);
    }

    public boolean hasUrl() {
        String url = resolveUrl();

        return StringUtils.isNotEmpty(url);
    }

    private String resolveUrl() {
        // The setting is read fresh on every call and wins over the fallback when it is non-empty.
        String url = UrlFormatter.getInstance().getSetting(key);

        String s = UiComponents.getGuardToken();

        if (s != null) {
            url = StringUtils.isEmpty(url) ? fallbackUrl : url;
        }
        return url;
    }

    public void openUrlWithSuffix(String suffix){
        String url = getUrl();

        // Without a url nothing is opened, instead of opening just the suffix.
        if (StringUtils.isEmpty(url)) {
            return;
        }

        openUrlDefault(url + suffix);
    }

    @Override
    public void open(){
        openUrlDefault(getUrl());
    }

    public HttpRequest getUrlInfoWithSuffix(String suffix){
        String url = getUrl();

        // Returns null here as well, rather than building a request from the suffix alone.
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        return createUrlInfo(url + suffix);
    }
}
