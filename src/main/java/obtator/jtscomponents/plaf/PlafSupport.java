package obtator.jtscomponents.plaf;

import java.awt.Color;

import javax.swing.plaf.metal.MetalTheme;

import obtator.jsetting.IniFile;
import obtator.jtscomponents.plaf.classic.ClassicBluePalette;
import obtator.jtscomponents.plaf.classic.ClassicDefaults;
import obtator.jtscomponents.plaf.classic.ClassicLightPalette;
import obtator.jtscomponents.plaf.light.LightThemeDefaults;
import obtator.jtscomponents.plaf.modern.ModernDarkPalette;

/**
 * The launcher's theme: which one the settings name (ini key [Logon] colorPalletName: "classic",
 * the default, "dark" or "light"), the Metal theme built over its defaults, and the palettes and
 * colours the components read.
 */
public class PlafSupport implements PlafTheme {

    public enum ThemeType {
        CLASSIC("classic"), DARK("dark"), LIGHT("light");

        private final String name;

        ThemeType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * @return the type of the given name, CLASSIC for null or an unknown name
         */
        public static ThemeType forName(String name) {
            for (ThemeType t : values()) {
                if (t.name.equalsIgnoreCase(name == null ? "" : name.trim())) {
                    return t;
                }
            }
            return CLASSIC;
        }
    }

    private static final PlafSupport INSTANCE = new PlafSupport();

    private static final ColorPalette CLASSIC_PALETTE = new ClassicBluePalette();
    private static final ColorPalette LIGHT_PALETTE = new ClassicLightPalette();
    private static final ColorPalette DARK_PALETTE = new ModernDarkPalette();

    private static double displayScale = 1.0d;

    private static ThemeType themeType;

    public static PlafSupport getInstance() {
        return INSTANCE;
    }

    /**
     * The display scale ([Logon] displayScale); the palettes' fonts are sized with it, so it is set
     * before the theme is created.
     */
    public static void setDisplayScale(double scale) {
        displayScale = scale;
    }

    public static double getDisplayScale() {
        return displayScale;
    }

    /**
     * The theme named in the settings; read once, later calls return the same type.
     */
    public static synchronized ThemeType getThemeType() {
        if (themeType == null) {
            IniFile ini = IniFile.getDefault();
            String name = ini == null ? null : ini.getValue("Logon", IniFile.resolveKey("colorPalletName"));
            themeType = ThemeType.forName(name);
        }
        return themeType;
    }

    public static String getThemeName() {
        return getThemeType().getName();
    }

    public static boolean isDarkTheme() {
        return getThemeType() == ThemeType.DARK;
    }

    /**
     * Builds the Metal theme of the given type and makes it the current one: classic over
     * ClassicDefaults, dark over ModernUIDefaults, light over LightThemeDefaults.
     */
    public static synchronized MetalTheme createTheme(ThemeType type) {
        themeType = type == null ? ThemeType.CLASSIC : type;
        ModernUIDefaults defaults;
        switch (themeType) {
            case DARK:
                defaults = new ModernUIDefaults();
                break;
            case LIGHT:
                defaults = new LightThemeDefaults();
                break;
            default:
                defaults = new ClassicDefaults();
                break;
        }
        ModernUIDefaults.setInstance(defaults);
        return new LauncherOceanTheme(defaults);
    }

    /**
     * Palette of menus, tool bars and frame chrome.
     */
    public static ColorPalette lightPalette() {
        return isDarkTheme() ? DARK_PALETTE : LIGHT_PALETTE;
    }

    /**
     * Palette of the content components (buttons, text, lists).
     */
    public static ColorPalette darkPalette() {
        switch (getThemeType()) {
            case DARK:
                return DARK_PALETTE;
            case LIGHT:
                return LIGHT_PALETTE;
            default:
                return CLASSIC_PALETTE;
        }
    }

    public static ColorPalette neutralPalette() {
        return CLASSIC_PALETTE;
    }

    /**
     * The palette components of the current theme are drawn with.
     */
    public static ColorPalette getPalette() {
        return darkPalette();
    }

    public static ColorPalette getTheme() {
        return getPalette();
    }

    public static ColorPalette getCurrentPalette() {
        return getPalette();
    }

    public static ColorPalette getSelectionScheme() {
        return getPalette();
    }

    public static ColorPalette getPopupScheme() {
        return getPalette();
    }

    @Override
    public PlafSupport getColors() {
        return this;
    }

    public Color getControlInfoColor() {
        return getPalette().getTextColor();
    }

    public Color getControlShadowColor() {
        return getPalette().getShadowColor();
    }

    public Color getInactiveSystemTextColor() {
        return getPalette().getDisabledColor();
    }

    public Color getLineColor() {
        return getPalette().getMutedColor();
    }

    public Color getFocusColor() {
        return getPalette().focusColor();
    }
}
