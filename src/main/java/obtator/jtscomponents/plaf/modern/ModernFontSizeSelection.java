package obtator.jtscomponents.plaf.modern;

import java.awt.Font;

import obtator.trader.common.UiComponents;

/**
 * Use this class to change the font size of the default font that is used by
 * various style name.
 */
public enum ModernFontSizeSelection {

    /**
     * Factors are ratios to a base of 28, and the size is truncated. For example, base 14 with
     * SMALL gives 14*24/28 = 12.
     */
    BASE_MINUS_ONE(26 / (double) 28, "Base_Minus_One"),
    SMALL(24 / (double) 28, "Small"),
    SMALLER(22 / (double) 28, "Smaller"),
    EXTRA_SMALL(20 / (double) 28, "Extra_Small"),
    BASE_FONT(1, "Base_Font"),
    BASE_PLUS_ONE(30 / (double) 28, "Base_Plus_One"),
    LARGE(32 / (double) 28, "Large"),
    /**
     * Equal to 36/28.
     */
    LARGER(1.2857142857142856, "Larger"),
    EXTRA_LARGE(44 / (double) 28, "Extra_Large");

    private double m_scaleFactor;
    private String m_fontName;

    public double scaleFactor() {
        return m_scaleFactor;
    }

    public String fontName() {
        return m_fontName;
    }

    private ModernFontSizeSelection(double i, String name) {
        m_scaleFactor = i;
        m_fontName = name;
    }

    /**
     * Return derived font by applying the scaling factor.
     */
    public static Font getScaledFont(Font font, ModernFontSizeSelection selection) {
        // BASE_FONT returns the same Font instance without calling withSize.
        if (selection == BASE_FONT) {
            return font;
        } else {
            // The int cast truncates, so 13 with BASE_MINUS_ONE gives 12.07, which becomes 12. A
            // size of 1 with any shrinking factor becomes 0.
            return UiComponents.withSize(font, (int) (font.getSize() * selection.scaleFactor()));
        }
    }

    public static Font getBaseMinusOne(Font font) {
        return getScaledFont(font, BASE_MINUS_ONE);
    }
}
