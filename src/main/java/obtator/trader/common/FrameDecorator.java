/*
 * Sets the window icon from LauncherImages.APP_ICON; a RootPaneContainer that is not a Window is
 * skipped, and a null image leaves the window's existing icon untouched.
 */
package obtator.trader.common;

import java.awt.Image;
import java.awt.Window;

import javax.swing.RootPaneContainer;

/**
 * Gives a launcher window its common decoration: the application icon.
 */
public final class FrameDecorator {

    private FrameDecorator() {
    }

    public static void decorate(RootPaneContainer container) {
        if (container instanceof Window) {
            Image icon = LauncherImages.APP_ICON.getImage();
            if (icon != null) {
                ((Window) container).setIconImage(icon);
            }
        }
    }
}
