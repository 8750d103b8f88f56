/*
 * Named colour adjustments, each holding a float value and a type (COLOR or OPACITY), with
 * adjustColor applying one of them to a colour. COLOR entries scale the colour by one plus the
 * value through ColorUtils.scale, and OPACITY entries pass the value as an alpha to
 * ColorUtils.withAlpha. Results go into a static map keyed by ColorAdjustmentKey, which compares
 * the colour, the value and the type index, so each distinct pair is computed once.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import obtator.jutils.ColorUtils;

/**
 * Use this class to modify colors based on a factor that is defined by the enum
 * type.
 *
 */
public enum ModernColorAdjustment {

    DARK(0.0f),
    DARKEN_10(-0.1f),
    DARKEN_20(-0.2f),
    DARKEN_40(-0.4f),
    DARKEN_60(-0.6f),
    DARKEN_80(-0.8f),

    LIGHT(0.0f),
    LIGHTEN_10(0.1f),
    LIGHTEN_20(0.2f),
    LIGHTEN_40(0.4f),
    LIGHTEN_60(0.6f),
    LIGHTEN_80(0.8f),

    OPACITY_0(0.0f, ModernColorAdjustment.ColorAdjustmentType.OPACITY),
    OPACITY_5(12, ModernColorAdjustment.ColorAdjustmentType.OPACITY),
    OPACITY_10(25, ModernColorAdjustment.ColorAdjustmentType.OPACITY),
    OPACITY_15(38, ModernColorAdjustment.ColorAdjustmentType.OPACITY),
    OPACITY_20(51, ModernColorAdjustment.ColorAdjustmentType.OPACITY),
    OPACITY_30(76, ModernColorAdjustment.ColorAdjustmentType.OPACITY),
    OPACITY_40(102, ModernColorAdjustment.ColorAdjustmentType.OPACITY),
    OPACITY_60(153, ModernColorAdjustment.ColorAdjustmentType.OPACITY),
    OPACITY_80(204, ModernColorAdjustment.ColorAdjustmentType.OPACITY);

    /**
     * Each array lists the zero entry followed by the 20, 40, 60 and 80 steps, ordered from
     * unchanged to strongest; the 10 steps are left out.
     */
    public static ModernColorAdjustment[] DARK_COLOR_VARIANT = {DARK, DARKEN_20, DARKEN_40, DARKEN_60, DARKEN_80};
    public static ModernColorAdjustment[] LIGHT_COLOR_VARIANT = {LIGHT, LIGHTEN_20, LIGHTEN_40, LIGHTEN_60, LIGHTEN_80};

    private final float m_colorVariantPercentage;
    private final ModernColorAdjustment.ColorAdjustmentType m_type;

    public float colorVariant() {
        return m_colorVariantPercentage;
    }

    public ModernColorAdjustment.ColorAdjustmentType type() {
        return m_type;
    }

    public boolean changeOpacity() {
        return m_type == ModernColorAdjustment.ColorAdjustmentType.OPACITY;
    }

    private ModernColorAdjustment(float i) {
        this(i, ModernColorAdjustment.ColorAdjustmentType.COLOR);
    }

    private ModernColorAdjustment(float i, ModernColorAdjustment.ColorAdjustmentType type) {
        m_colorVariantPercentage = i;
        m_type = type;
    }

    /**
     * Entries are only ever added here, so the map grows by one for each distinct colour and
     * adjustment pair passed to adjustColor.
     */
    private static final Map<ColorAdjustmentKey, Color> MODIFIED_COLOR_MAP = new HashMap<ColorAdjustmentKey, Color>();

    /**
     * Applies the adjustment to the color. Adjusted colors are cached.
     */
    public static Color adjustColor(Color backgroundColor, ModernColorAdjustment adjustment) {
        // Without translucency support, opacity changes return the input as is and are not cached.
        if (adjustment.changeOpacity() && !ColorUtils.supportsTranslucency()) {
            return backgroundColor;
        }
        // Zero-valued entries (DARK, LIGHT, OPACITY_0) return the input unchanged, so OPACITY_0
        // never yields an alpha of zero.
        if (adjustment.colorVariant() == 0.0f) {
            return backgroundColor;
        }

        ColorAdjustmentKey key = new ColorAdjustmentKey(backgroundColor, adjustment);
        Color resultColor = MODIFIED_COLOR_MAP.get(key);
        if (resultColor == null) {
            if (adjustment.changeOpacity()) {
                // The float is truncated to int for the alpha, e.g. OPACITY_20 passes 51.
                resultColor = ColorUtils.withAlpha(backgroundColor, (int) adjustment.colorVariant());
            } else {
                // The factor is one plus the value: LIGHTEN_20 scales by 1.2 and DARKEN_40 by 0.6.
                resultColor = ColorUtils.scale(backgroundColor, 1.0f + adjustment.colorVariant());
            }
            MODIFIED_COLOR_MAP.put(key, resultColor);
        }
        return resultColor;
    }

    public enum ColorAdjustmentType {
        COLOR, OPACITY;

        /**
         * ColorAdjustmentKey compares and hashes by this ordinal, so reordering the constants
         * changes the keys but keeps them consistent.
         */
        public int index() {
            return ordinal();
        }
    }
}
