/*
 * Each overridden getter is forwarded to the wrapped ColorPalette, and the result is passed
 * through res or the matching font check, so it comes back as a ColorUIResource or FontUIResource.
 * When a Swing look and feel installs defaults, it replaces only values that are null or
 * UIResource instances. Values taken from this wrapper are therefore swapped out, while plain
 * colours and fonts that application code set on a component stay. Apart from the wrapped palette,
 * the wrapper holds no state of its own.
 */
package obtator.jtscomponents.plaf;

import java.awt.Color;
import java.awt.Font;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

/**
 * A palette that answers with the colours and fonts of another one, wrapped as UI resources, so
 * that the values installed into UIDefaults are replaced on a later look-and-feel change.
 */
public class ThemePalette extends ColorPalette {

    /**
     * Must not be null: every getter dereferences it, so a null palette fails with a
     * NullPointerException on the first call.
     */
    private final ColorPalette palette;

    public ThemePalette(ColorPalette palette) {
        this.palette = palette;
    }

    /**
     * Null stays null, and a colour that is already a ColorUIResource is returned as is, so
     * wrapping twice adds no layer. Any other colour gets a new ColorUIResource on each call;
     * these are equal by RGB but not the same object across calls.
     */
    private static Color res(Color c) {
        return c == null || c instanceof ColorUIResource ? c : new ColorUIResource(c);
    }

    /**
     * A getter added to ColorPalette needs a matching override in this list; otherwise calls to it
     * run ColorPalette's own version on this wrapper instead of being forwarded to the wrapped
     * palette.
     */
    @Override public Color getTextColor() { return res(palette.getTextColor()); }
    @Override public Color getBaseColor() { return res(palette.getBaseColor()); }
    @Override public Color getDefaultTextColor() { return res(palette.getDefaultTextColor()); }
    @Override public Color getSecondaryColor() { return res(palette.getSecondaryColor()); }
    @Override public Color getForegroundColor() { return res(palette.getForegroundColor()); }
    @Override public Color getBackgroundColor() { return res(palette.getBackgroundColor()); }
    @Override public Color getGrayColor() { return res(palette.getGrayColor()); }
    @Override public Color getLightGrayColor() { return res(palette.getLightGrayColor()); }
    @Override public Color getBlackColor() { return res(palette.getBlackColor()); }
    @Override public Color getWhiteColor() { return res(palette.getWhiteColor()); }
    @Override public Color getDarkGrayColor() { return res(palette.getDarkGrayColor()); }
    @Override public Color getDisabledColor() { return res(palette.getDisabledColor()); }
    @Override public Color getContrastColor() { return res(palette.getContrastColor()); }
    @Override public Color getMutedColor() { return res(palette.getMutedColor()); }
    @Override public Color getInfoBackgroundColor() { return res(palette.getInfoBackgroundColor()); }
    @Override public Color getAccentColor() { return res(palette.getAccentColor()); }
    @Override public Color getHighlightColor() { return res(palette.getHighlightColor()); }
    @Override public Color getShadowColor() { return res(palette.getShadowColor()); }
    @Override public Color getLightestColor() { return res(palette.getLightestColor()); }
    @Override public Color getBevelDarkShadowColor() { return res(palette.getBevelDarkShadowColor()); }
    @Override public Color getBevelShadowColor() { return res(palette.getBevelShadowColor()); }
    @Override public Color getBevelHighlightColor() { return res(palette.getBevelHighlightColor()); }
    @Override public Color getBevelLightColor() { return res(palette.getBevelLightColor()); }
    @Override public Color getDarkShadeColor() { return res(palette.getDarkShadeColor()); }
    @Override public Color getLightShadeColor() { return res(palette.getLightShadeColor()); }
    @Override public Color getPanelColor() { return res(palette.getPanelColor()); }
    @Override public Color getSurfaceColor() { return res(palette.getSurfaceColor()); }

    /**
     * These are forwarded the same way as the named getters above. Each is looked up on the
     * wrapped palette at call time, so the wrapper follows that palette if its answers change.
     */
    @Override public Color foreground() { return res(palette.foreground()); }
    @Override public Color background() { return res(palette.background()); }
    @Override public Color plainBackground() { return res(palette.plainBackground()); }
    @Override public Color darkest() { return res(palette.darkest()); }
    @Override public Color darker() { return res(palette.darker()); }
    @Override public Color lighter() { return res(palette.lighter()); }
    @Override public Color lightest() { return res(palette.lightest()); }
    @Override public Color accent() { return res(palette.accent()); }
    @Override public Color focusColor() { return res(palette.focusColor()); }
    @Override public Color separatorForeground() { return res(palette.separatorForeground()); }
    @Override public Color lightShade() { return res(palette.lightShade()); }
    @Override public Color selectionForeground() { return res(palette.selectionForeground()); }
    @Override public Color selectionBackground() { return res(palette.selectionBackground()); }
    @Override public Color disabledForeground() { return res(palette.disabledForeground()); }
    @Override public Color disabledBackground() { return res(palette.disabledBackground()); }
    @Override public Color inputForeground() { return res(palette.inputForeground()); }
    @Override public Color inputBackground() { return res(palette.inputBackground()); }
    @Override public Color inputDisabledForeground() { return res(palette.inputDisabledForeground()); }
    @Override public Color inputDisabledBackground() { return res(palette.inputDisabledBackground()); }
    @Override public Color unselectedTitleForeground() { return res(palette.unselectedTitleForeground()); }

    /**
     * Follows the same rule as res, but for fonts: null and FontUIResource pass through, and any
     * other font is wrapped in a new FontUIResource.
     */
    @Override
    public Font font() {
        Font f = palette.font();
        return f == null || f instanceof FontUIResource ? f : new FontUIResource(f);
    }

    /**
     * Wrapped like font, so a bold font installed from this palette is also replaced on the next
     * look-and-feel change.
     */
    @Override
    public Font boldFont() {
        Font f = palette.boldFont();
        return f == null || f instanceof FontUIResource ? f : new FontUIResource(f);
    }
}
