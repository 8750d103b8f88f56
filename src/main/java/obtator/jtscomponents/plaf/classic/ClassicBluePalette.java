/*
 * Supplies the classic look's colors around a neutral gray base of (214, 214, 214). Most getters
 * return a static constant. Four return shades derived from that base through
 * ClassicPalette.adjustColor. Several others return whatever another getter returns, so overriding
 * one getter also changes the getters that delegate to it.
 */
package obtator.jtscomponents.plaf.classic;

import java.awt.Color;

public class ClassicBluePalette extends ClassicPalette
{

    private static final Color BLACK_COLOR = Color.BLACK;

	private static final Color BASE_COLOR = new Color(214, 214, 214);
	private static final Color DEFAULT_TEXT_COLOR = new Color(51, 51, 51);

	private static final Color SECONDARY_COLOR = new Color(184, 207, 229);
	private static final Color FOREGROUND_COLOR = BLACK_COLOR;
	private static final Color BACKGROUND_COLOR = BASE_COLOR;
	private static final Color GRAY_TEXT_COLOR = Color.DARK_GRAY;
	private static final Color LIGHT_GRAY_COLOR = Color.LIGHT_GRAY;
	private static final Color TEXT_BLACK_COLOR = Color.BLACK;
	private static final Color WHITE_COLOR = Color.WHITE;
	private static final Color DARK_GRAY_COLOR = Color.DARK_GRAY;
    private static final Color DISABLED_COLOR = LIGHT_GRAY_COLOR;

    /**
     * With the 214 base, the +20 offset gives (234, 234, 234), which also serves as the light
     * shade and the panel color below.
     */
    private static final Color SELECTION_COLOR = adjustColor(BASE_COLOR, 20);
    /**
     * 214 + 41 lands exactly on 255, so this is pure white; any larger offset would clamp to the
     * same value.
     */
    private static final Color FOCUS_COLOR = adjustColor(BASE_COLOR, 41);
    /**
     * -20 gives (194, 194, 194), returned both as shadow and as dark shade.
     */
    private static final Color PRESSED_COLOR = adjustColor(BASE_COLOR, -20);
    /**
     * -40 gives (174, 174, 174), the darkest of the four derived shades, and getLightestColor
     * returns it.
     */
    private static final Color DISABLED_PRESSED_COLOR = adjustColor(BASE_COLOR, -40);

    protected static final Color GRAY_COLOR = Color.GRAY;
	private static final Color BLUE_COLOR = new Color(102, 153, 204);

	public Color getTextColor() { return BLACK_COLOR; }
	public Color getBaseColor() { return BASE_COLOR; }
	public Color getDefaultTextColor() { return DEFAULT_TEXT_COLOR; }
	public Color getSecondaryColor() { return SECONDARY_COLOR; }
	public Color getForegroundColor() { return FOREGROUND_COLOR; }
	public Color getBackgroundColor() { return BACKGROUND_COLOR; }
	public Color getGrayColor() { return GRAY_TEXT_COLOR; }
	public Color getLightGrayColor() { return LIGHT_GRAY_COLOR; }
	public Color getBlackColor() { return TEXT_BLACK_COLOR; }
	public Color getWhiteColor() { return WHITE_COLOR; }
	public Color getDarkGrayColor() { return DARK_GRAY_COLOR; }
	public Color getDisabledColor() { return DISABLED_COLOR; }

    /**
     * Through ClassicPalette's final bevel getters, these four roles become the bevel colors:
     * accent 255, highlight 234, shadow 194 and lightest 174 per channel.
     */
    public Color getAccentColor() { return FOCUS_COLOR; }
    public Color getHighlightColor() { return SELECTION_COLOR; }
    public Color getShadowColor() { return PRESSED_COLOR; }
    public Color getLightestColor() { return DISABLED_PRESSED_COLOR; }

    public Color getDarkShadeColor() { return getShadowColor(); }
    public Color getLightShadeColor() { return getHighlightColor(); }

	public Color getContrastColor() { return BLACK_COLOR; }
	/**
	 * Panels use the 234 highlight shade, while surfaces use the unadjusted 214 base.
	 */
	public Color getPanelColor() { return getHighlightColor(); }
	public Color getSurfaceColor() { return getBaseColor(); }

	public Color getMutedColor() { return GRAY_COLOR; }
	/**
	 * ClassicDefaults.installToolTip reads this as the tooltip background.
	 */
	public Color getInfoBackgroundColor() { return BLUE_COLOR; }
}
