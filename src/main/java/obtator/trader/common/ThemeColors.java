package obtator.trader.common;

import java.awt.Color;

import javax.swing.UIManager;

import obtator.jtscomponents.plaf.PlafSupport;
import obtator.jutils.ColorUtils;

/**
 * Colours of text panes in the current theme.
 */
public final class ThemeColors {

    private ThemeColors() {
    }

    /**
     * Background of panes: the panel background of the theme.
     */
    public static Color getBackground() {
        Color c = UIManager.getColor("Panel.background");
        return c != null ? c : PlafSupport.getPalette().getBackgroundColor();
    }

    /**
     * A colour made readable on the theme's background: inverted when the two are too close.
     */
    public static Color adjust(Color color) {
        if (color == null) {
            return null;
        }
        return ColorUtils.isClose(color, getBackground()) ? ColorUtils.invert(color) : color;
    }
}
