/*
 * Chainable builder for ad-server request URLs. The setters and their with-prefixed aliases store
 * fields and return this. buildUrl starts from the request type's endpoint. For NEXT_AD it appends
 * client-describing query parameters; for shown, clicked and convert reports it appends the ad id.
 * The username is read from AppSettings on each call rather than stored, and session id and source
 * are only held here.
 */
package obtator.feature.welcome.ads;

import jclient.ClientConfig;
import obtator.autoupdate.AutoUpdateChecker;
import obtator.feature.configure.language.LocaleManager;
import obtator.jsetting.AppSettings;

public class AdRequest {

    private static final String PLATFORM_VALUE = "dTWS";
    private static final String PLATFORM_PARAM = "platform";
    private static final String SIZE_PARAM = "size";
    private static final String LANG_PARAM = "lang";
    private static final String BUILD_PARAM = "build";
    private static final String VERSION_PARAM = "version";

    private String sessionId;
    private String imageSize;
    private String adId;
    private String source;

    public AdRequest setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public AdRequest setImageSize(String imageSize) {
        this.imageSize = imageSize;
        return this;
    }

    public AdRequest setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public AdRequest withAdId(String adId) {
        return setAdId(adId);
    }

    public AdRequest withSize(String imageSize) {
        return setImageSize(imageSize);
    }

    /**
     * Where the ad is shown (the splash, or the standalone splash).
     */
    public AdRequest withSource(String source) {
        this.source = source;
        return this;
    }

    public String getSessionId() { return sessionId; }

    /**
     * The user logged in with, sent as X-USERNAME; null before a user is known.
     */
    public String getUsername() {
        return AppSettings.getUserName();
    }

    /**
     * Any other request type is logged as an error, and the bare endpoint is returned, so callers
     * always get a string.
     */
    public String buildUrl(AdServices.AdRequestType reqType) {
        StringBuilder sb = new StringBuilder(reqType.endpoint());

        if (reqType == AdServices.AdRequestType.NEXT_AD) {
            appendQueryParams(sb, imageSize);
        } else if (reqType == AdServices.AdRequestType.IMAGE_SHOWN ||
                reqType == AdServices.AdRequestType.IMAGE_CLICKED ||
                reqType == AdServices.AdRequestType.AD_CONVERT) {
            // Appended with no separator or encoding; an unset adId becomes the literal text null.
            sb.append(adId);
        } else {
            AdServices.getLogger().error("AdServices: unknow type " + reqType);
        }

        return sb.toString();
    }

    /**
     * Always begins with ?, so the URL must not already have a query string. Values are appended
     * unencoded: size 300x250 with language en gives ?platform=dTWS&size=300x250&lang=en&version=…
     * followed by &build= and the preferred update channel's name in lower case.
     */
    public static void appendQueryParams(StringBuilder url, String imageSize) {
        url.append("?").append(PLATFORM_PARAM).append("=").append(PLATFORM_VALUE)
        .append("&").append(SIZE_PARAM).append("=").append(imageSize)
        .append("&").append(LANG_PARAM).append("=").append(LocaleManager.getCurrentLocale().getLanguage())
        .append("&").append(VERSION_PARAM).append("=").append(ClientConfig.getFullVersion())
        .append("&").append(BUILD_PARAM).append("=").append(AutoUpdateChecker.getInstance().getPreferredChannel().name().toLowerCase());
    }
}
