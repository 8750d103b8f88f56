package obtator.jtscomponents.plaf.modern;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * The launcher's button and toggle button UI: a modern rounded button. A button without its own
 * size and style gets the defaults, and rollover is turned on for the hover colours.
 */
public class LauncherModernRoundedButtonUI extends AbstractModernRoundedButtonUI {

    private static final String SIZE_KEY = "ButtonSize";
    private static final String STYLE_KEY = "ButtonStyle";

    public LauncherModernRoundedButtonUI() {
    }

    public static ComponentUI createUI(JComponent c) {
        return new LauncherModernRoundedButtonUI();
    }

    @Override
    public void configureComponent(JComponent c) {
        if (c.getClientProperty(SIZE_KEY) == null) {
            c.putClientProperty(SIZE_KEY, ModernUIUtils.ButtonSize.DEFAULT);
        }
        if (c.getClientProperty(STYLE_KEY) == null) {
            c.putClientProperty(STYLE_KEY, ModernUIUtils.ButtonStyle.DEFAULT);
        }
        if (c instanceof AbstractButton) {
            ((AbstractButton) c).setRolloverEnabled(true);
        }
    }

    @Override
    public void unconfigureComponent(JComponent c) {
        // Size and style are the button's own settings (a styler may have set them); they stay
        // for the next UI.
    }
}
