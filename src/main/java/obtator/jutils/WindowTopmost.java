/*
 * Sets a window's always-on-top state and reads it back, since the platform may refuse the change.
 * Only a confirmed change is recorded with OnTopWindowManager. A refusal is logged and returns
 * false.
 */
package obtator.jutils;

import java.awt.Window;

public class WindowTopmost {
    private WindowTopmost() {
    }

    public static boolean setAlwaysOnTop(Window frame, boolean on) {
        boolean result;
        frame.setAlwaysOnTop(on);
        result = frame.isAlwaysOnTop();
        if (result == on) {
            OnTopWindowManager.setTopmost(frame, on);
            result = true;
        } else {
            String msg = "window refused to change on top [" + frame + "]";
            AppLog.logWarning(msg);
            result = false;
        }

        return result;
    }
}
