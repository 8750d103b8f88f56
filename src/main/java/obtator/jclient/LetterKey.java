/*
 * Builds one typing key of the on-screen keyboard. Its label comes from labelKey in the keyboard's
 * shift state when the key is built, while a press sends key, which may be a different VirtualKey.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * A typing key: a button that does not take the focus, so the key goes to the focused field.
 */
class LetterKey implements ActionListener {
    static final String KEY_PROPERTY = "virtualKey";

    private final KeyboardPanel keyboard;
    private final VirtualKey key;
    private final JButton button;

    LetterKey(final KeyboardPanel keyboard, final VirtualKey key, final VirtualKey labelKey) {
        this.keyboard = keyboard;
        this.key = key;
        this.button = new JButton(labelKey.getLabel(KeyboardPanel.isShifted(keyboard)));
        this.button.setFocusable(false);
        // Keeps labelKey on the button under KEY_PROPERTY, where getClientProperty can read it
        // back.
        this.button.putClientProperty(KEY_PROPERTY, labelKey);
        this.button.addActionListener(this);
        BaseLoginWindow.getStyler().styleButton(this.button);
    }

    JComponent getComponent() {
        return this.button;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The shift state is read when the key is pressed, not taken from the label.
        this.key.sendKey(KeyboardPanel.isShifted(this.keyboard));
    }
}
