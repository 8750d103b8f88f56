package obtator.jtscomponents.plaf;

import java.awt.Color;
import java.awt.Font;

import javax.swing.plaf.FontUIResource;

import obtator.AppContext;
import obtator.jtscomponents.plaf.modern.ModernFontDefaults;

/**
 * The colours of one palette. A palette supplies the classic tones (text, base, secondary, the
 * four bevel tones, shades, panel and surface); the names the modern and light defaults use are
 * derived from those tones below, so every palette answers all of them.
 */
public abstract class ColorPalette {

    /** Background of the light classic palette (the Metal control grey). */
    public static final Color DEFAULT_BACKGROUND = new Color(238, 238, 238);
    /** Secondary (selection) colour of the light classic palette. */
    public static final Color DEFAULT_SECONDARY = new Color(184, 207, 229);

    public abstract Color getTextColor();
    public abstract Color getBaseColor();
    public abstract Color getDefaultTextColor();
    public abstract Color getSecondaryColor();
    public abstract Color getForegroundColor();
    public abstract Color getBackgroundColor();
    public abstract Color getGrayColor();
    public abstract Color getLightGrayColor();
    public abstract Color getBlackColor();
    public abstract Color getWhiteColor();
    public abstract Color getDarkGrayColor();
    public abstract Color getDisabledColor();
    public abstract Color getContrastColor();
    public abstract Color getMutedColor();
    public abstract Color getInfoBackgroundColor();

    public abstract Color getAccentColor();
    public abstract Color getHighlightColor();
    public abstract Color getShadowColor();
    public abstract Color getLightestColor();

    public abstract Color getBevelDarkShadowColor();
    public abstract Color getBevelShadowColor();
    public abstract Color getBevelHighlightColor();
    public abstract Color getBevelLightColor();

    public abstract Color getDarkShadeColor();
    public abstract Color getLightShadeColor();
    public abstract Color getPanelColor();
    public abstract Color getSurfaceColor();

    // Names used by ModernUIDefaults

    public Color foreground() { return getForegroundColor(); }
    public Color background() { return getBackgroundColor(); }
    public Color plainBackground() { return getSurfaceColor(); }
    public Color darkest() { return getBevelDarkShadowColor(); }
    public Color darker() { return getBevelShadowColor(); }
    public Color lighter() { return getBevelHighlightColor(); }
    public Color lightest() { return getBevelLightColor(); }
    public Color accent() { return getAccentColor(); }
    public Color focusColor() { return getAccentColor(); }
    public Color separatorForeground() { return getMutedColor(); }
    public Color lightShade() { return getLightShadeColor(); }
    public Color selectionForeground() { return getTextColor(); }
    public Color selectionBackground() { return getSecondaryColor(); }
    public Color disabledForeground() { return getDisabledColor(); }
    public Color disabledBackground() { return getBackgroundColor(); }
    public Color inputForeground() { return getTextColor(); }
    public Color inputBackground() { return getWhiteColor(); }
    public Color inputDisabledForeground() { return getGrayColor(); }
    public Color inputDisabledBackground() { return getBackgroundColor(); }
    public Color unselectedTitleForeground() { return getLightShadeColor(); }

    /**
     * Plain font of the palette: the preferred family at the display font size, times the display
     * scale of the settings (PlafSupport.getDisplayScale, set before the theme is created).
     */
    public Font font() {
        if (font == null) {
            font = new FontUIResource(ModernFontDefaults.preferredFontFamily(), Font.PLAIN,
                    (int) Math.round(AppContext.scaleFont(12) * PlafSupport.getDisplayScale()));
        }
        return font;
    }

    private Font font;

    public Font boldFont() {
        return font().deriveFont(Font.BOLD);
    }

    // Names used by the light defaults and the dialogs

    public Color getForeground() { return foreground(); }
    public Color getBackground() { return background(); }
    public Color getDialogBackground() { return getPanelColor(); }
    public Color getBorderColor() { return getSecondaryColor(); }
    public Color getPrimaryModeBackground() { return background(); }
    public Color getSecondaryModeBackground() { return getPanelColor(); }
    public Color getDisabledForeground() { return disabledForeground(); }
    public Color getDisabledBackground() { return disabledBackground(); }
    public Color getSelectionColor() { return selectionBackground(); }
    public Color getScrollerColor() { return background(); }
}
