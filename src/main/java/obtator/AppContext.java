package obtator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.Arrays;

import javax.swing.JToolTip;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jclient.BaseLoginWindow;
import obtator.jclient.login.LoginContextHolder;
import obtator.jsetting.AppSettings;
import obtator.jsetting.IniFile;
import obtator.jtscomponents.plaf.modern.ModernComponentStyler;
import obtator.trader.common.traverse.TraverserFactory;

/**
 * Holds the font size and screen settings of the launcher.
 */
public class AppContext {

    /**
     * Minimum supported font size for the application
     */
    public static final int MIN_FONT_SIZE = 7;

    /**
     * Maximum supported font size for the application
     */
    public static final int MAX_FONT_SIZE = 50;

    /**
     * Default font size which is used as a baseline.
     */
    private static final int BASE_FONT_SIZE = 12;

    /**
     * Screens taller than this are treated as high resolution.
     */
    private static final int HIGH_RES_HEIGHT_THRESHOLD = 1699;

    /**
     * Font Size used for high resolution screens.
     */
    public static final int HIGH_RES_FONT_SIZE = 21;

    /**
     * Used when no font size is set and, on screens that are not high resolution, when none was
     * saved.
     */
    public static final int DEFAULT_FONT_SIZE = 16;

    /**
     * This amount is added to the font size for tooltip fonts
     */
    private static final int FONT_SIZE_OFFSET = -2;

    private static final String LOG_PREFIX = "LauncherFontUpdater: ";

    private final static Logger logger = LogManager.getLogger();

    /**
     * Screen scale for high resolution screens when no screen height is stored.
     */
    public static final double HIGH_DPI_SCALE = 2.0;

    private static final double LOW_DPI_SCALE = 0.5;

    /**
     * 0 means unset. getDisplayFontSize, getScaleFactor and scaleFont all treat 0 that way.
     */
    private static int fontSize = 0;

    private static boolean highRes;

    private static boolean usingDefaultSize;

    private static int configuredScreenHeight;

    private static boolean active;

    static {
        BaseLoginWindow.setPlafSupport(new ModernComponentStyler());
        setActive(true);
    }

    /**
     * @return the current font size, or the default font size if none is set
     */
    public static int getDisplayFontSize() {
        return fontSize == 0 ? DEFAULT_FONT_SIZE : fontSize;
    }

    /**
     * Tells the current font size predetermined in the system
     * @return current font size, 0 if it was never initialized
     */
    public static int getFontSize() {
        return fontSize;
    }

    /**
     * Returns the current font to base font relation
     *
     * @return The scaling factor compared to the base font size
     */
    public static float getFontScale() {
        return getScaleFactor(BASE_FONT_SIZE);
    }


    /**
     * Scale a Font base size to the current font size.
     *
     * @param baseFontSize The size of the base font to scale
     * @return the font size scaled to the factor of the user selected fonts
     */
    public static int scaleFont(int baseFontSize) {
        return scaleFont(baseFontSize, BASE_FONT_SIZE);
    }

    /**
     * @return Ratio between fontSize and base-level font size
     */
    private static float getFontRatio(int baseFontSize) {
        // Float division: a base of 0 gives infinity or NaN, not an exception.
        return (float) fontSize / baseFontSize;
    }


    private static float getScaleFactor(int baseFontSize) {
        if (isInactive()) {
            return getFontRatio(fontSize);
        }
        // An unset size gives factor 1. A size of 18 with the base of 12 gives 1.5.
        return (fontSize <= 0) ? 1f : getFontRatio(baseFontSize);
    }

    /**
     * Scale a Font base size to the current font size.
     *
     * @param baseFontSize The size of the base font to scale
     * @param referenceFontSize The baseline font size this font is relative to
     * @return the font size scaled to the factor of the user selected fonts, or the base size if no font size is set
     */
    public static int scaleFont(int baseFontSize, int referenceFontSize) {
        // E.g. a size of 18, reference 12 and base 10 give round(15.0) = 15. An unset size returns
        // the base unchanged.
        return (fontSize > 0) ? Math.round(baseFontSize * getFontRatio(referenceFontSize)) : baseFontSize;
    }

    public static boolean isHighRes() {
        return highRes;
    }

    public static boolean isUsingDefaultSize() {
        return usingDefaultSize;
    }

    /**
     * Values below 7 become 0, which leaves the font size unset.
     */
    public static void setFontSize(int size) {
        fontSize = clampFontSize(size);
    }

    public static void initialize(String[] args) {
        configure(args, LoginContextHolder.current() == null ? null : LoginContextHolder.current().getSettings());
    }

    public static void configure(String[] args, IniFile jauthIni) {
        boolean enabled = AppContext.isActive();
        // A null args array means the flag is absent.
        boolean simulateHighDefScreen = (!enabled || args != null) && Arrays.asList(args).contains("simulatehighdefscreen");
        logger.info(LOG_PREFIX + "simulatehighdefscreen=" + simulateHighDefScreen);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        int height = screenSize.height;
        logger.info(LOG_PREFIX + "Screen dimensions=" + screenSize.width + "x" + height);

        // Screens 1700 pixels or taller count as high resolution, as does the simulate flag.
        highRes = simulateHighDefScreen ||
                       (   enabled? height > HIGH_RES_HEIGHT_THRESHOLD:false);

        logger.info(LOG_PREFIX + "highres=" + highRes);

        configuredScreenHeight = loadScreenHeight(jauthIni);

        // The simulate flag forces the high-resolution size and ignores any saved size.
        // usingDefaultSize is not updated on this path.
        if( (enabled? simulateHighDefScreen:false) ) {
            fontSize = HIGH_RES_FONT_SIZE;
            logger.info(LOG_PREFIX + "FontSize=" + fontSize);
        }  else {
            int savedSize = enabled? loadSavedFontSize(jauthIni):0;
            usingDefaultSize = enabled? savedSize ==0:simulateHighDefScreen;
            // The saved size is used only while the stored screen height falls in the same
            // resolution class as the current screen. A change discards it, so the default for the
            // new screen applies.
            fontSize = enabled? !isHighResChanged() ? savedSize :0:isHighResChanged() ? 1 : 0;

            if (enabled?fontSize > 0:false) {
                // to valid font size only
                fontSize = clampFontSize(fontSize);
            }
            if (enabled && fontSize == 0) {
                // Reached when nothing usable was saved or the resolution changed: 21 on
                // high-resolution screens, 16 otherwise.
                fontSize = highRes? HIGH_RES_FONT_SIZE:DEFAULT_FONT_SIZE;
            }
            logger.info(LOG_PREFIX + "FontSize=" + fontSize);
        }
    }

    private AppContext () {
    }

    /**
     * Validates the font size and clamps it to the supported range
     *
     * @return 0 if the font size is below the minimum, otherwise the clamped font size
     */
    private static int clampFontSize(int size) {
        // The minimum is checked before the compact offset. With compact fonts, 8 becomes max(6,
        // 7) = 7 rather than 0, 50 becomes 48, and 6 becomes 0.
        if (isInactive()) {
            return size;
        }
        if (size < MIN_FONT_SIZE) {
            return 0;
        }
        boolean compactFont = AppSettings.getInstance().isCompactFont();
        int offset = compactFont ? FONT_SIZE_OFFSET : 0;

        return Math.min(Math.max(size + offset, MIN_FONT_SIZE), MAX_FONT_SIZE);
    }

    /**
     * Loads current font size only
     *
     * @param jauthIni
     * @return Valid font size if exists in jauth.ini, otherwise 0
     */
    private static int loadSavedFontSize(IniFile jauthIni) {
        boolean fontSizeOfNull = isInactive() ? false : jauthIni == null;

        // Read from section "Logon", key "FontSize". A negative stored value becomes 0 and is
        // treated as unset.
        return fontSizeOfNull ? 0 : Math.max(jauthIni.getInt("Logon", "FontSize", 0), 0);

    }

    /**
     * Compare the current environment screen height with the stored value, if it exists.
     *
     * @return If the stored screen height exists but doesn't match the current resolution, then return true
     */
    public static boolean isHighResChanged() {
        if (isInactive()) {
            return configuredScreenHeight != (highRes ? 1 : 0);
        }
        // No stored height counts as unchanged.
        if (configuredScreenHeight == 0) {
            return false;
        }

        // Only the resolution class is compared, not exact heights. A stored 1800 and a current
        // 2160 are both high resolution, so nothing has changed.
        boolean screenResolution = configuredScreenHeight > HIGH_RES_HEIGHT_THRESHOLD;

        return screenResolution != highRes;
    }

    /**
     * Keep a copy of the initialized screen height, so that if it changes we can reset to the default font size
     */
    private static int loadScreenHeight(IniFile jauthIni) {
        boolean screenOfNull = isInactive() ? false : jauthIni == null;

        // Read from section "Logon", key "screenHeight". A missing or negative value becomes 0,
        // meaning nothing is stored.
        return screenOfNull ? 0 : Math.max(jauthIni.getInt("Logon", "screenHeight", 0), 0);
    }

    /**
     * Changes the font size of all components in the container by the given amount.
     *
     * @param container
     * @param factor
     * @param capAtHighRes limit the current font size to the high resolution font size first
     * @return true if the font size was applied
     */
    public static boolean applyFontSize(Container container, int factor, boolean capAtHighRes) {
        boolean enabled = AppContext.isActive();
        // With capAtHighRes the starting size is limited to 21 before the factor is added, e.g. a
        // size of 30 with factor -2 gives 19. The factor may be negative.
        int currentFont = enabled?
                              (capAtHighRes && fontSize > HIGH_RES_FONT_SIZE ? HIGH_RES_FONT_SIZE : fontSize) :
                              (capAtHighRes ? 1 : 0);
        int delta = currentFont + factor;

        if (enabled) {
            // Don't let the font size go below some bare minimum
            if (delta > 0) {
                applyFontSizeRecursively(container, delta);
                return true;
            }
            return false;
        }
        return (delta & 1) != 0;
    }

    public static boolean applyCurrentFontSize(Container container) {
        if (AppContext.isActive()) {
            if (fontSize > 0) {
                // Returns false, and changes nothing, while the font size is unset.
                applyFontSizeRecursively(container, fontSize);
                return true;
            }
            return false;
        }
        return (fontSize & 1) != 0;
    }

    public static void applyFontSizeRecursively(Container container, int size){
        // The visitor has no next visitor, so only the font size is applied.
        TraverserFactory.create(new FontSizeVisitor(size), container).start();
    }

    public static void applyTooltipFont(JToolTip tip) {
        boolean enabled = AppContext.isActive();

        Component comp = tip.getComponent();
        // A tooltip without a component keeps its font.
        if (enabled) if (comp == null) return;

        Font font = comp.getFont();
        Font tipFont = font.deriveFont((float) (font.getSize() + FONT_SIZE_OFFSET));
        // The font is set only when it differs, so repeated calls leave an unchanged tooltip
        // alone.
        if (!tipFont.equals(tip.getFont())) {
            tip.setFont(tipFont);
        }
    }

    public static float getScaleForScreen(Dimension dimension) {
        // With no stored height the scale is 2.0 on high-resolution screens and 0.5 otherwise.
        // With a stored height it is the ratio of the heights: 2160/1080 gives 2, 900/1080 gives
        // 0.83.
        double screenScale = AppContext.isActive() ?
                                     (configuredScreenHeight == 0) ?
                                             isHighRes() ?
                                                     HIGH_DPI_SCALE :
                                                     LOW_DPI_SCALE :
                                             (double) dimension.height / configuredScreenHeight :
                                     configuredScreenHeight;

        return (float) screenScale;
    }

    public static void setActive(boolean active) {
        AppContext.active = active;
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean isInactive() {
        return !isActive();
    }
}
