package obtator.jtscomponents.plaf.modern;

import java.awt.Color;

import obtator.jutils.AppLog;

/**
 * Class used as key for color adjustment map.
 *
 */
class ColorAdjustmentKey {

    /**
     * Both fields must be non-null, since equals and hashCode dereference them.
     */
    private final Color color;
    private final ModernColorAdjustment adjustment;

    ColorAdjustmentKey(Color color, ModernColorAdjustment adjustment) {
        this.color = color;
        this.adjustment = adjustment;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ColorAdjustmentKey)) {
            return false;
        }

        ColorAdjustmentKey key = (ColorAdjustmentKey) obj;

        // Color.equals compares the packed RGB value, alpha included.
        if (!(color.equals(key.color))) {
            return false;
        }

        // Both the adjustment value and the adjustment type must match.
        return (adjustment.colorVariant() == key.adjustment.colorVariant())
                & (adjustment.type().index() == key.adjustment.type().index());
    }

    /**
     * Uses the same three values as equals; a change to one must be made in both, or map lookups
     * miss.
     */
    @Override
    public int hashCode() {
        // Compute composite hash code: color + color adjustment + color adjustment type.
        return AppLog.hashAll(color.hashCode(), adjustment.colorVariant(), adjustment.type().index());
    }
}
