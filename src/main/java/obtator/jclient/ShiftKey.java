package obtator.jclient;

/**
 * Shift: switches the letter keys between lower and upper case.
 */
class ShiftKey extends KeyAction {
    ShiftKey(final KeyboardPanel keyboard, final String iconKey) {
        super(keyboard, iconKey);
    }

    @Override
    void onPressed() {
        KeyboardPanel.triggerShift(this.keyboard);
    }
}
