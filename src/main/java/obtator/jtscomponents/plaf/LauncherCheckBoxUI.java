/*
 * Check box UI whose one shared delegate serves every check box: it supplies the flat ModernIcon
 * as the default icon, gives each installed component a LauncherCheckBoxFocusEffect through
 * BlurEffects, and removes it again on uninstall.
 */
package obtator.jtscomponents.plaf;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalCheckBoxUI;

import obtator.jtscomponents.effect.BlurEffects;

/**
 * Check box UI with the flat icon and the focus ring of the launcher.
 */
public class LauncherCheckBoxUI extends MetalCheckBoxUI {

    /**
     * Every check box shares this delegate, so it must keep no per-component state.
     */
    private static final LauncherCheckBoxUI INSTANCE = new LauncherCheckBoxUI();
    private static final Icon DEFAULT_ICON = new ModernIcon();

    public LauncherCheckBoxUI() {
    }

    public static ComponentUI createUI(JComponent c) {
        return INSTANCE;
    }

    @Override
    public Icon getDefaultIcon() {
        return DEFAULT_ICON;
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // A non-null value skips the focus effect.
        if (c.getClientProperty("SUPPRESS_FOCUS_EFFECT") != null) {
            return;
        }
        BlurEffects.setFocusHandler(c, new LauncherCheckBoxFocusEffect(this, null));
        BlurEffects.attach(c);
    }

    @Override
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        BlurEffects.detach(c);
        BlurEffects.setFocusHandler(c, null);
    }
}
