package obtator.feature.welcome.ads;

import jutils.json.JsonBean;
import mivalia.DontObfuscate;

/**
 * Ad description exchanged as JSON. Setters return this so calls can be chained, and fields never
 * set stay null.
 */
public class AdServices$AdImagePayload implements JsonBean, DontObfuscate {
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

    public AdServices$AdImagePayload setId(String id) {
        this.id = id;
        return this;
    }

    public AdServices$AdImagePayload setExpire(Long expire) {
        this.expire = expire;
        return this;
    }

    public AdServices$AdImagePayload setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public AdServices$AdImagePayload setTarget(String target) {
        this.target = target;
        return this;
    }

    public AdServices$AdImagePayload setTargetAlt(String targetAlt) {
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
