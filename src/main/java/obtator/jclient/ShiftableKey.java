/*
 * Key that records whether Shift must be held while it is sent.
 */
package obtator.jclient;

import java.awt.event.KeyEvent;

public class ShiftableKey extends VirtualKey {

    public boolean isShifted() {
        return shifted;
    }
    
    private final boolean shifted;
    
    /**
     * Returns a new key with the same code, the given text and the shifted flag flipped; the
     * receiver is unchanged. Starting from a base key (false), the result is shifted (true).
     */
    public VirtualKey withText(String text) {
        return new ShiftableKey(getKeyCode(), text, !shifted);
    }

    public ShiftableKey(int keyCode, String keyText) {
        this(keyCode, keyText, false);
    }
    
    public ShiftableKey(int keyCode, String keyText, boolean shifted) {
        super(keyCode, keyText);
        this.shifted = shifted;
    }
    
    public ShiftableKey(int keyCode) {
        this(keyCode, KeyEvent.getKeyText(keyCode));
    }

    /**
     * Ignores the argument and uses this key's own shifted flag.
     */
    @Override
    public void sendKey(boolean shift) {
        super.sendKey(shifted);
    }
}
