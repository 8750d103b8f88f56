package obtator.trader.common;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.RootPaneContainer;

/**
 * Layout pieces of the splash window.
 */
public final class LayoutHelper {

    private LayoutHelper() {
    }

    /**
     * The splash logo image in a label.
     */
    public static JComponent createLogo() {
        JLabel logo = new JLabel(LauncherImages.LOGO_IMAGE.getIcon());
        logo.setOpaque(false);
        return logo;
    }

    /**
     * A transparent box panel of the given components along the axis (0 x, 1 y).
     */
    public static JComponent createBox(int axis, Component[] components) {
        return UiComponents.createTransparentBoxPanel(axis, components);
    }

    /**
     * Escape in the window runs the given action.
     */
    public static void installAction(RootPaneContainer window, ActionListener action) {
        UiComponents.bindCancelAction(window, action);
    }
}
