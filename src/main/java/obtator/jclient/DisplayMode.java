package obtator.jclient;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Whether the screen is small, so the forms leave out the optional parts.
 */
final class DisplayMode {
    private static final int COMPACT_HEIGHT = 800;

    private DisplayMode() {
    }

    static boolean isCompactDisplay() {
        return !GraphicsEnvironment.isHeadless() && Toolkit.getDefaultToolkit().getScreenSize().height < COMPACT_HEIGHT;
    }
}
