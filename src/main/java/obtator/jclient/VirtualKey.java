/*
 * A key that types by sending real key events through one lazily created java.awt.Robot shared by
 * all keys.
 */
package obtator.jclient;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;

public class VirtualKey {
    
    public static final VirtualKey SHIFT_KEY = new VirtualKey(KeyEvent.VK_SHIFT, "U");
    
    public static final VirtualKey NONE_KEY = new VirtualKey(KeyEvent.VK_UNDEFINED, "S");

    private final int keyCode;
    
    private final String keyText;
    
    /**
     * Stays null until the first send; if construction fails it stays null, and the next send
     * tries again.
     */
    private static Robot robot = null;
    
    private static Robot getRobot() throws AWTException {
        if (robot == null) {
            robot = new Robot();
        }
        return robot;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public VirtualKey(int keyCode, String keyText) {
        this.keyCode = keyCode;
        this.keyText = keyText;
    }
    
    public VirtualKey(int keyCode) {
        this(keyCode, KeyEvent.getKeyText(keyCode));
    }

    /**
     * Switches the case of the stored text and, while ClientFlags is enabled, adds a space on each
     * side. For example, text "a" with uppercase set becomes " A ".
     */
    public String getLabel(boolean uppercase) {
        String result = uppercase ? keyText.toUpperCase() : keyText.toLowerCase();
        if (ClientFlags.isEnabled()) {
            result = " " + result + " ";
        }
        return result;
    }
    
    public void sendKey(boolean shift) {
        try {
            // Must run first, because it fills the static robot field that the next lines read
            // directly.
            getRobot();
            // Shift is pressed before the key and released after it, so the key press lands while
            // Shift is held.
            if (shift) {
                robot.keyPress(KeyEvent.VK_SHIFT);
                pressKeyCode();
                robot.keyRelease(KeyEvent.VK_SHIFT);
            } else {
                pressKeyCode();
            }
        } catch (AWTException e) {
            obtator.jutils.AppLog.logMessage("Can't send KeyEvent since java.awt.Robot can't be initialized");
        }
    }

    private void pressKeyCode() throws AWTException {
        getRobot().keyPress(keyCode);
        getRobot().keyRelease(keyCode);
    }

}
