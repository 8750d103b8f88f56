/*
 * Fills ClassicPalette's getters with the dark theme's colours: a 54 grey base, black surfaces,
 * white and light grey text, and a blue used for selection. PlafSupport returns this same instance
 * as both its menu palette and its content palette when the dark theme is chosen, so one set of
 * values covers both.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Color;

import obtator.jtscomponents.plaf.classic.ClassicPalette;

/**
 * Palette of the dark theme: light text on the dark greys of the modern login window.
 */
public class ModernDarkPalette extends ClassicPalette {

    private static final Color BASE_COLOR = new Color(54, 54, 54);
    /**
     * Black, the value of ModernButtonDefault.background: buttons still on it are given the
     * secondary button colour by the modern button UI.
     */
    private static final Color BACKGROUND_COLOR = Color.BLACK;
    private static final Color TEXT_COLOR = Color.WHITE;
    private static final Color SECONDARY_TEXT_COLOR = new Color(204, 204, 204);
    /**
     * Has the same RGB as the fallback blue of the flat check box and radio icons.
     */
    private static final Color SELECTION_COLOR = new Color(6, 123, 196);
    private static final Color FOCUS_COLOR = new Color(7, 151, 240);
    private static final Color GRAY_COLOR = new Color(136, 136, 136);
    private static final Color DARK_GRAY_COLOR = new Color(102, 102, 102);

    public Color getTextColor() { return TEXT_COLOR; }
    public Color getBaseColor() { return BASE_COLOR; }
    public Color getDefaultTextColor() { return SECONDARY_TEXT_COLOR; }
    public Color getSecondaryColor() { return SELECTION_COLOR; }
    public Color getForegroundColor() { return SECONDARY_TEXT_COLOR; }
    public Color getBackgroundColor() { return BACKGROUND_COLOR; }
    public Color getGrayColor() { return GRAY_COLOR; }
    /**
     * The light grey, dark grey, disabled and muted colours all resolve to the same 102 grey.
     */
    public Color getLightGrayColor() { return DARK_GRAY_COLOR; }
    public Color getBlackColor() { return Color.BLACK; }
    public Color getWhiteColor() { return Color.WHITE; }
    public Color getDarkGrayColor() { return DARK_GRAY_COLOR; }
    public Color getDisabledColor() { return DARK_GRAY_COLOR; }
    public Color getContrastColor() { return Color.WHITE; }
    public Color getMutedColor() { return DARK_GRAY_COLOR; }
    public Color getInfoBackgroundColor() { return BASE_COLOR; }

    /**
     * The accent is the brighter focus blue, not the selection blue.
     */
    public Color getAccentColor() { return FOCUS_COLOR; }
    public Color getHighlightColor() { return adjustColor(BASE_COLOR, 20); }
    public Color getShadowColor() { return adjustColor(BASE_COLOR, -20); }
    public Color getLightestColor() { return adjustColor(BASE_COLOR, 40); }

    public Color getPanelColor() { return BASE_COLOR; }
    public Color getSurfaceColor() { return BACKGROUND_COLOR; }

    /** Input fields are dark with white text. */
    @Override
    public Color inputBackground() { return BASE_COLOR; }

    /**
     * A disabled input drops to the black surface colour, darker than the 54 grey of an enabled
     * input.
     */
    @Override
    public Color inputDisabledBackground() { return BACKGROUND_COLOR; }
}
