/*
 * Builds and keeps one BasicImage per variant name. Dots in the variant name become underscores,
 * and the result is prefixed to this image's name, sharing its source and size. For example, "a.b"
 * gives "a_b_" + name. An empty or null variant returns this image.
 */
package obtator.trader.common;

import java.util.HashMap;
import java.util.Map;

import obtator.jutils.StringUtils;

@SuppressWarnings("serial")
public class VariantImage extends BasicImage {

    private final Map<String, BasicImage> variants = new HashMap<>(2);
    
    public VariantImage(String name, ImageSource source, int width, int height) {
        super(name, source, width, height);
    }
    
    public BasicImage getVariant(String variantName) {
        if (StringUtils.isNotEmpty(variantName)) {
            variantName = variantName.replaceAll("\\.", "_");
            BasicImage variant = variants.get(variantName);
            if (variant == null) {
                variant = new BasicImage(variantName + "_" + getName(), source, getWidth(), getHeight());
                variants.put(variantName, variant);
            }
            return variant;
        } else {
            return this;
        }
    }
}
