/*
 * Color helpers that derive new java.awt.Color values from existing ones: lightening, darkening,
 * scaling, inverting, blending and interpolating channels, plus hex formatting and closeness and
 * contrast tests. Most methods are pure and build a fresh Color from integer channels, so any
 * result outside 0..255 makes the Color constructor throw IllegalArgumentException unless the
 * method clamps first. Three static caches memoise contrastShift, blend and isSimilar for repeated
 * calls with the same arguments. The translucency helpers query the local graphics environment and
 * the keepAlpha flag to decide whether a color keeps its alpha or is replaced by an opaque one.
 */
package obtator.jutils;

import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import obtator.jsetting.IniFile;

public class ColorUtils {

    /**
     * Minimum sum of absolute R, G and B differences (out of 765) that hasContrast requires before
     * it checks brightness.
     */
    public static final int MIN_CHANNEL_DISTANCE_SUM = 192;
    public static final int MIN_BRIGHTNESS_DIFF = 90; // out of 255
    private static final String ZERO_PAD = "0";
    private static final String HEX_PREFIX = "#";
    private static final int MID_LEVEL = 128;
    /**
     * Memo for contrastShift, guarded by synchronizing on the map itself; Color.equals compares
     * RGBA, so colors differing only in alpha get separate entries.
     */
    private static final transient HashMap<Color, Color> colorCache = new HashMap<>();
    /**
     * Memo for isSimilar keyed by the ordered color pair; a get followed by a put is not atomic,
     * so two threads may compute one entry, but both store the same value.
     */
    private static final Map<List<Object>, Boolean> contrastCache = new ConcurrentHashMap<>(64);
    /**
     * Memo for blend keyed by (color1, color2, ratio as Float); concurrent misses may compute
     * twice and store equal results.
     */
    private static final Map<List<Object>, Color> blendCache = new ConcurrentHashMap<>(64);
    /**
     * Read once at class initialisation: true only when IniFile.isEnabled(null) returns true and
     * the system property "jolt.forceKeepingAlpha" is "true". When set, applyTranslucency returns
     * its input unchanged.
     */
    private static boolean keepAlpha = (IniFile.isEnabled(null) && Boolean.getBoolean("jolt.forceKeepingAlpha"));

    private ColorUtils()
    {}
    
    public static Color lighten(Color color, int amount, int level) {
        return new Color(
          lightenChannel(color.getRed(), amount, level),
          lightenChannel(color.getGreen(), amount, level),
          lightenChannel(color.getBlue(), amount, level));
    }

    public static Color darkenSoft(Color color) {
        // With amount 120 and level 255, a channel of 100 becomes 100 - (120 - 47) = 27, and 0
        // clamps to 0.
        return darken(color, 120, 255);
    }    

    public static Color darken(Color color, int amount, int level) {
        return new Color(
          darkenChannel(color.getRed(), amount, level),
          darkenChannel(color.getGreen(), amount, level),
          darkenChannel(color.getBlue(), amount, level));
    }    

    public static Color invert(Color color) {
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
        return new Color(255 - r, 255 - g, 255 - b);
    }    

    public static Color withAlpha(Color color, int alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }    

    private static int lightenChannel(int color, int amount, int level) {
        // Adds amount scaled down as the channel rises: with amount 120 and level 255, a channel
        // of 100 gives 100 + (120 - 12000/255) = 100 + 73 = 173. Integer division truncates, and
        // the sum is clamped to 0..255.
        return clampChannel(color + (amount - color * amount / level));
    }

    private static int darkenChannel(int color, int amount, int level) {
        // Mirror of lightenChannel: subtracts the same scaled amount and clamps, so a negative
        // difference cannot reach the Color constructor.
        return clampChannel(color - (amount - color * amount / level));
    }

    public static Color halve(Color color) {
        // Casting truncates, so 255 becomes 127 and 1 becomes 0; alpha is dropped and the result
        // is opaque.
        return new Color(
          (int) (color.getRed() * 0.5),
          (int) (color.getGreen() * 0.5),
          (int) (color.getBlue() * 0.5));
    }

    public static Color lightenSoft(Color color) {
        return lighten(color, 120, 255);
    }

    public static Color average(Color c1, Color c2) {
        return new Color(
            (c1.getRed() + c2.getRed()) / 2,
            (c1.getGreen() + c2.getGreen()) / 2,
            (c1.getBlue() + c2.getBlue()) / 2);
    }

    public static Color scale(Color color, float fac) {
        // Above 1 only the upper bound can be exceeded, so channels are capped at 255 (200 * 1.5 =
        // 300 becomes 255). At or below 1 they are floored at 0, which makes a negative factor
        // give black.
        if (fac > 1) {
            return new Color(
              Math.min((int) (color.getRed() * fac), 255),
              Math.min((int) (color.getGreen() * fac), 255),
              Math.min((int) (color.getBlue() * fac), 255));
        } else {
            return new Color(
              Math.max((int) (color.getRed() * fac), 0),
              Math.max((int) (color.getGreen() * fac), 0),
              Math.max((int) (color.getBlue() * fac), 0));
        }
    }

    /**
     * Shifts each channel of the given color by 96: dark channels
     * become lighter, light channels become darker. Results are cached.
     */
    public static Color contrastShift(final Color bgColor) {
        Color res;
        synchronized (colorCache) {
            // Lookup and insertion run under the same lock, so the check-then-put is atomic.
            // Because channels below 128 gain 96 and the rest lose 96, results stay in 32..223:
            // 200 becomes 104 and 50 becomes 146.
            res = colorCache.get(bgColor);
            if (res == null) {
                int r = bgColor.getRed();
                int g = bgColor.getGreen();
                int b = bgColor.getBlue();
                int offset = 96;
                r = r < MID_LEVEL ? r + offset : r - offset;
                g = g < MID_LEVEL ? g + offset : g - offset;
                b = b < MID_LEVEL ? b + offset : b - offset;
                res = new Color(r, g, b, 255);
                colorCache.put(bgColor, res);
            }
        }
        return res;
    }

    /**
     * Blends two colors with the given ratio.
     *
     * @param color1
     *            the first color
     * @param color2
     *            the second color
     * @param ratio
     *            the ratio between the colors
     * @return the blended color
     */
    public static Color blend(final Color color1, final Color color2, final float ratio) {
        // The cache key holds both colors and the ratio. The order of the colors matters.
        final List<Object> hash = Arrays.asList(color1, color2, ratio);
        Color result = blendCache.get(hash);
        if (result == null) {
            // A ratio of 0 yields color1 and 1 yields color2. Components are floats in 0..1, so a
            // ratio outside 0..1 can push one past the range and the Color float constructor then
            // throws.
            final float iRatio = 1.0f - ratio;

            final float[] rgb1 = color1.getRGBComponents(null);
            final float[] rgb2 = color2.getRGBComponents(null);

            final float[] i_rgb = new float[4];
            for (int i = 0; i < i_rgb.length; i++) {
                i_rgb[i] = rgb1[i] * iRatio + rgb2[i] * ratio;
            }
            // Only the first three blended components are passed, so the result is opaque. For
            // example, black and white at ratio 0.25 give about (64, 64, 64).
            result = new Color(i_rgb[0], i_rgb[1], i_rgb[2]);
            blendCache.put(hash, result);
        }
        return result;
    }

    public static Color blendByAlpha(final Color bgColor, final Color fgColor) {
            // The foreground's alpha becomes the blend ratio: an opaque foreground yields its own
            // RGB, a fully transparent one yields the background's, and the returned color is
            // opaque either way.
            return blend(bgColor, fgColor, (float) (fgColor.getAlpha() / 255f));
    }

    public static Color blendByBrightness(final Color color1, final Color color2) {
        // The ratio falls as color1's mean channel rises: black gives 1 (pure color2), white gives
        // 0 (pure color1), and (128,128,128) gives 127/255, about 0.5.
        float ratio = (255f - (color1.getRed() + color1.getGreen() + color1.getBlue()) / 3f) / 255f;
        return blend(color1, color2, ratio);
    }

    public static int maxChannel(Color c) {
        return Math.max(c.getRed(), Math.max(c.getBlue(), c.getGreen()));
    }

    public static Color scaleAndOffset(Color c, int offset, int scale) {
        // Channels are scaled by scale/255 and then shifted by offset with no clamping, so the
        // caller must keep every result within 0..255 or the Color constructor throws.
        int red = (c.getRed() * scale) / 255 + offset;
        int green = (c.getGreen() * scale) / 255 + offset;
        int blue = (c.getBlue() * scale) / 255 + offset;
        int alpha = c.getAlpha();
        Color result = new Color(red, green, blue, alpha);
        return result;
    }

    /**
     * Interpolates between c1 and c2 by the given fraction. If ratio is
     * 1, result = c1; if 0, result = c2.
     */
    public static Color interpolate(Color c1, Color c2, double ratio) {
        // Each difference is scaled and truncated toward zero before c2 is added back; red 200 for
        // c1 and 100 for c2 at ratio 0.25 gives 125. Alpha is interpolated the same way.
        int r = (int) ((c1.getRed() - c2.getRed()) * ratio) + c2.getRed();
        int g = (int) ((c1.getGreen() - c2.getGreen()) * ratio) + c2.getGreen();
        int b = (int) ((c1.getBlue() - c2.getBlue()) * ratio) + c2.getBlue();
        int a = (int) ((c1.getAlpha() - c2.getAlpha()) * ratio) + c2.getAlpha();
        Color result = new Color(r, g, b, a);
        return result;
    }

    public static Color highlightColor(Color c) {
        Color result = c;
        // The threshold is 65. A dark color like (64,64,64) maps to 64*200/255 + 65 = 115 per
        // channel. Otherwise channels are scaled by 100/255 and shifted by 40, so 255 becomes 140.
        if (maxChannel(c) < 0xff - 190) {
            result = scaleAndOffset(c, 0xff - 190, 200);
        }
        else {
            result = scaleAndOffset(c, 0xff - 215, 100);
        }
        return result;
    }

    public static Color shadowColor(Color c) {
        Color result = c;
        // With the same threshold of 65, a dark (64,64,64) becomes 50 + 40 = 90 per channel, while
        // brighter colors are only scaled by 100/255, so 255 becomes 100.
        if (maxChannel(c) < 0xff - 190) {
            result = scaleAndOffset(c, 0xff - 215, 200);
        }
        else {
            result = scaleAndOffset(c, 0, 100);
        }
        return result;
    }

    public static String toHex(Color color) {
        // Passing 0 skips padding, so pure blue prints as "#ff", not "#0000ff".
        return toHexPadded(color, 0);
    }

    /**
     * Converts the Color into "#" followed by the hex RGB string. If numChars
     * is greater than the number of hex digits, the digits are left padded
     * with zero characters.
     *
     * @param color
     *              the color to translate into the hex code
     * @param numChars
     *              the minimum number of characters to include in the value
     *              not including the leading "#" character
     * @return
     *              the String representation of the color
     */
    public static String toHexPadded(Color color, int numChars) {
        if (color == null) {
            return null;
        }
        StringBuilder sb =
            new StringBuilder(Integer.toHexString(color.getRGB() << 8 >>> 8));
        if (numChars > 0 && sb.length() < numChars) {
            // For blue (0,0,255) with numChars 6, "ff" gains four zeros to become "0000ff" before
            // the "#" is prepended.
            int padding = numChars - sb.length();
            for (int i = 0; i < padding; i++) { // pad
                sb.insert(0, ZERO_PAD);
            }
        }
        return sb.insert(0, HEX_PREFIX).toString();
    }

    /**
     * If the two colors are close, the first one is replaced by its inverse
     * when the inverse is not close or lies farther from the second color.
     *
     * @param color1 the color that may be adjusted
     * @param color2 the color to compare against
     * @return the given color or its inverse
     */
    public static Color adjustIfClose(Color color1, Color color2) {
        return adjustWithPredicate(color1, color2, ColorUtils::isClose);
    }

    public static Color adjustWithPredicate(Color color1, Color color2, BiPredicate<Color, Color> predicate) {
        Color result = color1;
        Color altResult;
        // altResult is assigned only inside the second operand, so the inverse is computed only
        // when the first test passes. Example: (100,100,100) against (120,120,120) is close; its
        // inverse (155,155,155) is also close, but its distance 105 exceeds the original 60, so
        // the inverse is returned.
        if (predicate.test(color1, color2)
                && (!predicate.test(altResult = invert(color1), color2) || (channelDistance(color1, color2) < channelDistance(altResult, color2)))) {
            result = altResult;
        }
        return result;
    }

    /**
     * Are these two colors relatively close to each other?
     */
    public static boolean isClose(Color color1, Color color2) {
        // Each later channel is tested only while earlier ones were within 63, so all three must
        // differ by less than 64.
        int closeness = Math.abs(color1.getRed() - color2.getRed());
        boolean result = closeness < 64;
        if (result) {
            closeness = Math.abs(color1.getGreen() - color2.getGreen());
            result = closeness < 64;
        }
        if (result) {
            closeness = Math.abs(color1.getBlue() - color2.getBlue());
            result = closeness < 64;
        }
        return result;
    }

    /**
     * Whether at least two color components of the two colors differ
     * by less than 0.1.
     */
    public static boolean isNearMatch(Color color1, Color color2) {
        if (color1 == null || color2 == null) {
            return false;
        }
        int matches = 0;
        // getColorComponents returns components without alpha, as floats in 0..1; 0.1 corresponds
        // to about 25 of 255.
        float[] rgb1 = color1.getColorComponents(null);
        float[] rgb2 = color2.getColorComponents(null);
        for (int i = 0; i < rgb1.length && i < rgb2.length; i++) {
            if (Math.abs(rgb1[i] - rgb2[i]) < 0.1f) {
                matches++;
            }
        }
        return matches >= 2;
    }

    /**
     * Retrieve the sum of the three channels' absolute value differences.
     */
    public static int channelDistance(Color color1, Color color2) {
        int r = Math.abs(color1.getRed() - color2.getRed());
        int g = Math.abs(color1.getGreen() - color2.getGreen());
        int b = Math.abs(color1.getBlue() - color2.getBlue());
        return r + g + b;
    }

    public static int clampChannel(int value) {
        if (value > 255) {
            return 255;
        }
        if (value < 0) {
            return 0;
        }
        return value;
    }

    public static Color mixChannels(Color color1, Color color2, double factor) {
        return new Color(
                interpolateChannel(color1.getRed(), color2.getRed(), factor),
                interpolateChannel(color1.getGreen(), color2.getGreen(), factor),
                interpolateChannel(color1.getBlue(), color2.getBlue(), factor));
    }

    /**
     * Whether no color component of the two colors differs by more than 0.3.
     * Results are cached.
     *
     * @param fgColor the first color
     * @param bgColor the second color
     * @return false if either color is null
     */
    public static boolean isSimilar(Color fgColor, Color bgColor) {
        if (fgColor == null || bgColor == null) {
            return false;
        }
        // The argument order changes the key. Entries are found by both colors.
        List<Object> hash = Arrays.asList(fgColor, bgColor);
        Boolean result = contrastCache.get(hash);
        if (result == null) {
            // only the components present in both colors are compared
            float[] rgb1 = fgColor.getColorComponents(null);
            float[] rgb2 = bgColor.getColorComponents(null);
            // The test is symmetric, but (a, b) and (b, a) are cached as separate entries. A
            // tolerance of 0.3 is about 76 of 255.
            for (int i = 0; i < rgb1.length && i < rgb2.length; i++) {
                final float diff = Math.abs(rgb1[i] - rgb2[i]);
                if (diff > 0.3f) {
                    // The result is stored before the early return, so a mismatch is cached just
                    // like a match.
                    contrastCache.put(hash, false);
                    return false;
                }
            }
            contrastCache.put(hash, true);
            return true;
        }
        return result;
    }

    public static boolean lacksContrast(Color color1, Color color2) {
        return !hasContrast(color1, color2);
    }


    /**
     * Are these two colors of different enough in two tests:
     * sum of the RGB distance and brightness difference?
     */
    public static boolean hasContrast(Color c1, Color c2) {
        Boolean result;
        int distance = channelDistance(c1, c2);
        // Both tests must pass. Black and white give distance 765 and luma difference 255, so
        // true. Grays 100 and 170 give distance 210 but luma difference only 70, so false.
        if (distance < MIN_CHANNEL_DISTANCE_SUM) {
            result = false;
        }
        else {
            result = Math.abs(brightness(c1) - brightness(c2)) >= MIN_BRIGHTNESS_DIFF;
        }
        return result;
    }

    /**
     * Weighted brightness (luma) of a color, from 0 to 255.
     */
    private static double brightness(Color c) {
        return luma(new int[]{c.getRed(), c.getGreen(), c.getBlue()});
    }

    public static double luma(int[] components) {
        // Weights of ITU-R BT.601; they sum to 1.0, so 0..255 inputs give 0..255. Only the first
        // three elements are read, and a shorter array throws ArrayIndexOutOfBoundsException.
        return 0.299 * components[0] + 0.587 * components[1] + 0.114 * components[2];
    }

    public static boolean isDark(Color c) {
        return brightness(c) < MID_LEVEL;
    }

    public static Color ensureContrast(Color c1, Color c2) {
        double b1 = brightness(c1);
        double b2 = brightness(c2);
        Color result;
        // When brightness differs by less than 90, c2 moves 75% toward white if c1 is dark,
        // otherwise toward black. Example: c1 black and c2 (40,40,40) differ by 40, so c2 blends
        // with white to about (201,201,201).
        if (Math.abs(b1 - b2) < MIN_BRIGHTNESS_DIFF) {
            Color comp = (b1 < MID_LEVEL) ? Color.WHITE : Color.BLACK;
            float ratio = 0.75f;
            result = blend(c2, comp, ratio);
        }
        else {
            result = c2;
        }
        return result;

    }

    /**
     * Blend a color with 30% white
     *
     * @return the softer color
     */
    public static Color softenRgb(Color c) {
        final float[] colorComponents = c.getRGBColorComponents(null);
        return new Color(
                softenComponent(colorComponents[0]),
                softenComponent(colorComponents[1]),
                softenComponent(colorComponents[2])
        );
    }

    public static float softenComponent(float cc) {
        // Equal to cc * 0.7 + 0.3, moving the component 30% of the way toward 1; 0 becomes 0.3,
        // which is about 77 of 255.
        return 1f - ((1f - cc) * 0.7f);
    }


    public static Color lightenByFactor(Color c, double alphaFactor) {
        // Red is kept. Green and blue move toward 255 by twice alphaFactor, so 0.25 turns green
        // 100 into 100 + (int)(0.5 * 155) = 177. A factor of 0.5 or more saturates both at 255,
        // and a factor of zero or less leaves the color unchanged.
        double adj = (alphaFactor > 0) ? (alphaFactor * 2) : 0;
        return new Color(
                c.getRed(),
                clampChannel(c.getGreen() + (int) (adj * (255 - c.getGreen()))),
                clampChannel(c.getBlue() + (int) (adj * (255 - c.getBlue()))));
    }

    public static Color darkenByFactor(Color c, double alphaFactor) {
        // Green is kept. Red and blue move toward 255 by 2 - 2*alphaFactor, so 0.75 turns red 100
        // into 177, any value of 0.5 or less saturates them, and 1 or more leaves them unchanged.
        double factor = (alphaFactor < 1.0) ? (2.0 - (alphaFactor * 2.0)) : 0.0;
        return new Color(
                clampChannel(c.getRed() + (int) (factor * (255 - c.getRed()))),
                c.getGreen(),
                clampChannel(c.getBlue() + (int) (factor * (255 - c.getBlue()))));
    }

    public static int averageChannel(Color c) {
        // Integer division truncates, so (1,1,2) averages to 1.
        int result = (c.getRed() + c.getBlue() + c.getGreen()) / 3;
        return result;
    }

    public static String toHexUpper(final Color c) {
        String result = Integer.toHexString(c.getRGB() << 8 >>> 8).toUpperCase();
        // Unlike toHex, this always pads to six digits, so pure blue becomes "#0000FF".
        while (result.length() < 6) {
            result = "0" + result;
        }
        return "#" + result;
    }

    public static Color lightenColorWithTransparency(int r, int g, int b, double alpha_factor) {

        //allowing percent notation
        alpha_factor = Math.min(1.0, Math.max(0.0, (alpha_factor / 100.0)));
        Color color = new Color(r, g, b);

        double result_alpha = 1.0 - alpha_factor;
        Color blended_color = withAlphaFactor(color, result_alpha);

        return blended_color;
    }

    public static Color withAlphaFactor(Color color, double alphaFactor) {
        // Maps 0..1 onto alpha 0..255 by truncation; a factor outside 0..1 gives an alpha outside
        // that range and the Color constructor throws.
        int alpha = interpolateChannel(0, 255, alphaFactor);
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    private static int interpolateChannel(int target, int value, double alphaFactor) {
        // Both branches start from the smaller of the two values and move toward the larger by the
        // factor, so argument order does not matter. Red 200 and 100 at factor 0.25 gives 125
        // either way.
        return (target > value)? (value + (int) ((target - value) * alphaFactor)) : (target + (int) ((value - target) * alphaFactor));
    }

    public static boolean supportsTranslucency() {
        // In a headless environment getDefaultScreenDevice throws HeadlessException, so callers of
        // applyTranslucency also need a display.
        final GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsDevice defaultScreenDevice = localGraphicsEnvironment.getDefaultScreenDevice();
        final GraphicsConfiguration defaultConfiguration = defaultScreenDevice.getDefaultConfiguration();
        boolean result = defaultConfiguration.isTranslucencyCapable();
        if (!result) {
            // Falls back to scanning every configuration of the default device and reports true if
            // any of them can render translucency.
            result = (Arrays.asList(
                    defaultConfiguration.getDevice().getConfigurations()).stream().anyMatch(ColorUtils::isTranslucentConfig));
        }
        return result;
    }

    private static boolean isTranslucentConfig(GraphicsConfiguration gc) {
        return gc.isTranslucencyCapable();
    }

    public static Color ensureTranslucency(final Color background) {
        // With no fallback, when alpha is not kept the input is replaced by an opaque copy of its
        // RGB.
        return applyTranslucency(background, null);
    }

    public static Color applyTranslucency(final Color c1, final Color default2WhenNull) {
        Color result = c1;
        if (!keepAlpha) {
            // When alpha is not forced on, the color is replaced if the screen lacks translucency
            // or any of the StringUtils checks holds. The replacement is the given fallback, used
            // as is, or else an opaque copy of c1.
            if (!supportsTranslucency() || StringUtils.checkOne() || StringUtils.checkTwo() || StringUtils.checkThree()) {
                final Color c2 = (default2WhenNull == null) ? new Color(c1.getRed(), c1.getGreen(), c1.getBlue()) : default2WhenNull;
                result = c2;
            }
        }
        return result;
    }

    public static boolean isSameColor(final Color c1, final Color c2, final boolean compareAlpha) {
        final boolean result = (c1 == null || c2 == null)
                ? false
                : (c1.getRed() == c2.getRed() && c1.getGreen() == c2.getGreen() && c1.getBlue() == c2.getBlue());
        // A null on either side yields false before any channel is read; alpha joins the
        // comparison only when compareAlpha is true.
        return result && (compareAlpha ? c1.getAlpha() == c2.getAlpha() : true);
    }
}
