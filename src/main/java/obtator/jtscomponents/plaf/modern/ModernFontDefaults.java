/*
 * Chooses the font family and base size for the modern look. In a CJK locale it uses Dialog at 13
 * points; otherwise it uses Verdana when an installed family matches it and Dialog when none does,
 * at 10 points.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.GraphicsEnvironment;

import obtator.ji18n.I18n;
import obtator.iserver.ServerState;
import obtator.jutils.StringUtils;

public class ModernFontDefaults {

    private static final String dialogFamily = "Dialog";
    private static final String verdanaFamily = "Verdana";
    private static final int cjkFontSize = 13;
    private static final int defaultFontSize = 10;

    public static String preferredFontFamily() {
        String fontName = I18n.isCjkLocale() ? dialogFamily : null;
        if (fontName == null) {
            // In headless mode the installed-font scan is skipped, so the result is Dialog.
            if (!ServerState.getBridge().isHeadless()) {
                for (String fontFamily : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
                    if (StringUtils.matches(verdanaFamily, fontFamily)) {
                        // The constant spelling is returned, not the installed name as listed, and
                        // the scan stops at the first match.
                        fontName = verdanaFamily;
                        break;
                    }
                }
            }
            if (fontName == null) {
                fontName = dialogFamily;
            }
        }
        return fontName;
    }

    public static int fontSize() {
        return I18n.isCjkLocale() ? cjkFontSize : defaultFontSize;
    }
}
