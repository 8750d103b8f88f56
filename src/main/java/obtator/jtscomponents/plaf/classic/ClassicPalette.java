/*
 * Serves as the base for the classic palettes. Subclasses supply four color roles, and the final
 * bevel getters map those roles onto bevel colors that ClassicDefaults.installComponent writes
 * into UIDefaults. It also holds one static flag choosing between classic and modern style, plus
 * the clamped channel shift that subclasses use to derive shades from a base color.
 */
package obtator.jtscomponents.plaf.classic;

import java.awt.Color;

import obtator.jtscomponents.plaf.ColorPalette;

public abstract class ClassicPalette extends ColorPalette
{
    protected static final int ICON_SIZE = 20;

	private static final Color RED_COLOR = Color.RED;
	private static final Color YELLOW_COLOR = Color.YELLOW;
	private static final Color SHADOW_COLOR = new Color(215, 215, 215);
	private static final Color LIGHTEST_COLOR = new Color(250, 250, 250);

	/**
	 * Because the flag is static, one value covers every palette. It is false until set, which
	 * makes isModernStyle return true by default.
	 */
	private static boolean classicStyle;

    public abstract Color getAccentColor();
    public abstract Color getHighlightColor();
    public abstract Color getShadowColor();
    public abstract Color getLightestColor();

    /**
     * The dark bevel shadow comes from the accent and the bevel light from the lightest role. A
     * palette's choice of those four shades therefore fixes its whole bevel look.
     */
    public final Color getBevelDarkShadowColor() { return getAccentColor(); }
    public final Color getBevelShadowColor() { return getHighlightColor(); }
    public final Color getBevelHighlightColor() { return getShadowColor(); }
    public final Color getBevelLightColor() { return getLightestColor(); }
	public final Color getRedColor() { return RED_COLOR; }
	public final Color getYellowColor() { return YELLOW_COLOR; }
	public final Color getFixedShadowColor() { return SHADOW_COLOR; }
	public final Color getFixedLightColor() { return LIGHTEST_COLOR; }

	/**
	 * This is fixed to false for every classic palette, and being final, subclasses cannot change
	 * it.
	 */
	public final boolean isAlternateStyle()
	{
		return false;
	}

    public Color getDarkShadeColor() { return getShadowColor(); }
    public Color getLightShadeColor() { return getLightestColor(); }
    public Color getPanelColor() { return getHighlightColor(); }
    public Color getSurfaceColor() { return getAccentColor(); }

    public Color getAlternateSurfaceColor() { return getSurfaceColor(); }

    // Shifts every channel by the same offset, clamped to 0..255
    protected static Color adjustColor(Color base, int offset)
    {
        // The three-argument constructor always yields an opaque color, so any alpha in base is
        // dropped.
        return new Color(
            addClamped(base.getRed(), offset),
            addClamped(base.getGreen(), offset),
            addClamped(base.getBlue(), offset));
    }

	protected static int addClamped(int color, int amount)
	{
		// Examples: 214 + 41 = 255 stays, 240 + 41 = 281 becomes 255, and 10 - 40 = -30 becomes 0.
		return Math.max(0, Math.min(color + amount, 255));
	}

	public static void setClassicStyle(boolean b) { classicStyle = b; }
	public static boolean isClassicStyle() { return classicStyle; }
	public static boolean isModernStyle() { return !isClassicStyle(); }

	static { setClassicStyle(false); }
}
