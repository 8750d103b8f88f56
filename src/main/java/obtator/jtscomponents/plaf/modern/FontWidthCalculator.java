package obtator.jtscomponents.plaf.modern;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

import obtator.AppContext;

/**
 * Use this class to get a scaled multiplier for width in dialogs.
 *
 */
public class FontWidthCalculator {

    /**
     * The width of one "N" is the unit; a 7-pixel N with multiplier 2.5 gives (int) 17.5 = 17.
     */
    private static final String sampleText = "N";
    private static JLabel measureLabel = new JLabel();
    /**
     * Keyed by Font equality; entries are never removed.
     */
    private static Map<Font, Integer> widthCache = new HashMap<>();

    /**
     * This returns the width of the sample text in the preferred font family
     * at the given size, scaled using the multiplier.
     */
    public static int scaledWidthForSize(int fontSize, double multiplier) {
        String fontFamily = ModernFontDefaults.preferredFontFamily();
        // Style 0 is Font.PLAIN.
        Font font = new Font(fontFamily, 0, fontSize);

        return scaledWidth(font, multiplier);
    }

    public static int scaledWidth(Font font, double multiplier) {
        if (font == null) {
            int fontSize = AppContext.getDisplayFontSize();
            // Without a font, fall back to the preferred family at the display font size.
            String fontFamily = ModernFontDefaults.preferredFontFamily();
            font = new Font(fontFamily, 0, fontSize);
        }
        Integer width = widthCache.get(font);
        if (width == null) {
            width = measureWidth(font);
            widthCache.put(font, width);
        }
        // Truncates toward zero after scaling.
        return (int) (multiplier * width);
    }

    protected static int measureWidth(Font font) {
        // The label is never shown; it serves only to obtain FontMetrics.
        return measureLabel.getFontMetrics(font).stringWidth(sampleText);
    }
}
