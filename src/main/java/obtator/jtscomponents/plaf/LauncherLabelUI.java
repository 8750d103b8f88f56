package obtator.jtscomponents.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalLabelUI;

/**
 * Label UI of the launcher: Metal's, one shared instance.
 */
public class LauncherLabelUI extends MetalLabelUI {

    private static final LauncherLabelUI INSTANCE = new LauncherLabelUI();

    public static ComponentUI createUI(JComponent c) {
        return INSTANCE;
    }
}
