package obtator.feature.welcome.ads;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jutils.json.JsonBean;
import mivalia.DontObfuscate;
import obtator.trader.common.url.UrlFormatter;

/**
 * The ad service: its requests and the ad description it answers with.
 */
public class AdServices {

    private static final Logger LOG = LogManager.getLogger(AdServices.class);

    static Logger getLogger() {
        return LOG;
    }

    /**
     * Ad description exchanged as JSON. Setters return this so calls can be chained, and fields never
     * set stay null.
     */
    public static class AdImagePayload implements JsonBean, DontObfuscate {
        private String id;
        /**
         * Boxed so an absent expiry stays null instead of reading as 0.
         */
        private Long expire;
        private String imagePath;
        private String target;
        /**
         * The field name differs from its accessors, getTargetAlt and setTargetAlt; keep them in step
         * when renaming.
         */
        private String target_alt;

        public String getImagePath() {
            return imagePath;
        }

        public String getId() {
            return id;
        }

        public Long getExpire() {
            return expire;
        }

        public String getTarget() {
            return target;
        }

        public String getTargetAlt() {
            return target_alt;
        }

        /**
         * The page a click opens.
         */
        public String getLink() {
            return getTarget();
        }

        /**
         * Opened instead of the link when the link uses the internal tws:// scheme.
         */
        public String getAlternateLink() {
            return getTargetAlt();
        }

        public AdImagePayload setId(String id) {
            this.id = id;
            return this;
        }

        public AdImagePayload setExpire(Long expire) {
            this.expire = expire;
            return this;
        }

        public AdImagePayload setImagePath(String imagePath) {
            this.imagePath = imagePath;
            return this;
        }

        public AdImagePayload setTarget(String target) {
            this.target = target;
            return this;
        }

        public AdImagePayload setTargetAlt(String targetAlt) {
            this.target_alt = targetAlt;
            return this;
        }

        /**
         * One "name: value" line per field; null fields print as "null".
         */
        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append("id: ").append(id).append("\n")
                .append("expire: ").append(expire).append("\n")
                .append("imagePath: ").append(imagePath).append("\n")
                .append("target: ").append(target).append("\n")
                .append("target_alt: ").append(target_alt).append("\n");

            return s.toString();
        }
    }

    /**
     * Each type pairs an HTTP method with a path under the proxy host. Paths ending in a slash expect
     * an ad id appended after them.
     */
    public enum AdRequestType {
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

        AdRequestType(String reqMethod, String baseEndPoint) {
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
}
