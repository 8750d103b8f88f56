package obtator.feature.welcome.ads;

import obtator.trader.common.url.UrlFormatter;

/**
 * Each type pairs an HTTP method with a path under the proxy host. Paths ending in a slash expect
 * an ad id appended after them.
 */
public enum AdServices$AdRequestType {
    NEXT_AD("GET", "/info/next"),
    GET_IMAGE("GET", "/info/image/"),
    IMAGE_SHOWN("PUT", "/info/show/"),
    IMAGE_CLICKED("PUT", "/info/click/"),
    AD_CONVERT("PUT", "/info/convert/"),;

    private String m_requestMethod;
    private String m_baseEndPoint;

    public String requestMethod() {
        return m_requestMethod;
    }

    AdServices$AdRequestType(String reqMethod, String baseEndPoint) {
        this.m_requestMethod = reqMethod;
        this.m_baseEndPoint = baseEndPoint;
    }

    public String endpoint() {
        StringBuilder sb = new StringBuilder(getHost());
        sb.append(m_baseEndPoint);
        return sb.toString();
    }

    public String getHost() {
        StringBuilder sb = new StringBuilder("https://");
        sb.append(UrlFormatter.getInstance().getDamHost());
        sb.append("/tws.proxy");
        return sb.toString();
    }
}
