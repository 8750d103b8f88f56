/*
 * Provides light classic colors whose base and secondary come from ColorPalette defaults, so every
 * derived shade follows whatever those defaults hold. Selection and focus lift the base by 10 and
 * 15, while the pressed shades drop it by 20 and 40. The shade getters differ from
 * ClassicBluePalette: the dark shade returns the highlight and the light shade returns the accent.
 * Tooltips get the secondary color through getInfoBackgroundColor.
 */
package obtator.jtscomponents.plaf.classic;

import java.awt.Color;

import obtator.jtscomponents.plaf.ColorPalette;

/**
 * A light palette built on ColorPalette.DEFAULT_BACKGROUND, with fixed beige and cream for panels
 * and surfaces.
 */
public class ClassicLightPalette extends ClassicPalette
{

    private static final Color BLACK_COLOR = Color.BLACK;

	/**
	 * No RGB is fixed here, so changing ColorPalette.DEFAULT_BACKGROUND shifts the base,
	 * background and all four derived shades together.
	 */
	private static final Color BASE_COLOR = ColorPalette.DEFAULT_BACKGROUND;
	private static final Color DEFAULT_TEXT_COLOR = BLACK_COLOR;

	private static final Color SECONDARY_COLOR = ColorPalette.DEFAULT_SECONDARY;
	private static final Color FOREGROUND_COLOR = BLACK_COLOR;
	private static final Color BACKGROUND_COLOR = BASE_COLOR;
	private static final Color GRAY_COLOR = Color.GRAY;
	private static final Color LIGHT_GRAY_COLOR = Color.LIGHT_GRAY;
	private static final Color TEXT_BLACK_COLOR = Color.BLACK;
	private static final Color WHITE_COLOR = Color.WHITE;
	private static final Color DARK_GRAY_COLOR = Color.DARK_GRAY;
    private static final Color DISABLED_COLOR = LIGHT_GRAY_COLOR;

    /**
     * Channels clamp at 255. For a channel already at 250, both the +10 and the +15 shade give 255
     * and become equal.
     */
    private static final Color SELECTION_COLOR = adjustColor(BASE_COLOR, 10);
    private static final Color FOCUS_COLOR = adjustColor(BASE_COLOR, 15);
    private static final Color PRESSED_COLOR = adjustColor(BASE_COLOR, -20);
    /**
     * With a channel of 30, this gives 30 - 40 = -10, which clamps to 0.
     */
    private static final Color DISABLED_PRESSED_COLOR = adjustColor(BASE_COLOR, -40);

    public static final Color BEIGE_COLOR = new Color(211, 210, 184);
    public static final Color CREAM_COLOR = new Color(239, 238, 210);
    /**
     * This is returned as the muted color, whereas ClassicBluePalette mutes with plain gray.
     */
    protected static final Color PROTECTED_LIGHT_GRAY = Color.LIGHT_GRAY;

	private static final Color BORDER_COLOR = SECONDARY_COLOR;

	public Color getTextColor() { return BLACK_COLOR; }
	public Color getBaseColor() { return BASE_COLOR; }
	public Color getDefaultTextColor() { return DEFAULT_TEXT_COLOR; }
	public Color getSecondaryColor() { return SECONDARY_COLOR; }
	public Color getForegroundColor() { return FOREGROUND_COLOR; }
	public Color getBackgroundColor() { return BACKGROUND_COLOR; }
	public Color getGrayColor() { return GRAY_COLOR; }
	public Color getLightGrayColor() { return LIGHT_GRAY_COLOR; }
	public Color getBlackColor() { return TEXT_BLACK_COLOR; }
	public Color getWhiteColor() { return WHITE_COLOR; }
	public Color getDarkGrayColor() { return DARK_GRAY_COLOR; }
	public Color getDisabledColor() { return DISABLED_COLOR; }

    public Color getAccentColor() { return FOCUS_COLOR; }
    public Color getHighlightColor() { return SELECTION_COLOR; }
    public Color getShadowColor() { return PRESSED_COLOR; }
    public Color getLightestColor() { return DISABLED_PRESSED_COLOR; }

    /**
     * Both shade getters return the lifted +10 and +15 shades rather than the pressed ones. The
     * bevel getters in ClassicPalette read the four roles directly, so they are unaffected by
     * these two.
     */
    public Color getDarkShadeColor() { return getHighlightColor(); }
    public Color getLightShadeColor() { return getAccentColor(); }

	public Color getContrastColor() { return BLACK_COLOR; }
    public Color getPanelColor() { return BEIGE_COLOR; }
    public Color getSurfaceColor() { return CREAM_COLOR; }

	public Color getMutedColor() { return PROTECTED_LIGHT_GRAY; }
	/**
	 * The border and the info background share the secondary color.
	 */
	public Color getInfoBackgroundColor() { return BORDER_COLOR; }
}
