package obtator.jclient;

/**
 * Switches between the letters card and the special characters card.
 */
class SpecialKey extends KeyAction {
    SpecialKey(final KeyboardPanel keyboard, final String iconKey) {
        super(keyboard, iconKey);
    }

    @Override
    void onPressed() {
        KeyboardPanel.getCardLayout(this.keyboard).next(this.keyboard);
    }
}
