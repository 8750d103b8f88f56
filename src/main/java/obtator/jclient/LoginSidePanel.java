package obtator.jclient;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The "More" panel beside the form: the SSL and local-settings options and the on-screen
 * keyboard. Hidden until the user expands it.
 */
class LoginSidePanel extends JPanel {

    private final BaseLoginWindow window;
    private KeyboardPanel keyboard;

    LoginSidePanel(final BaseLoginWindow window) {
        this.window = window;
        this.setOpaque(false);
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        window.getSslCheckBox().setOpaque(false);
        this.add(window.getSslCheckBox());
        this.updateIcons();
    }

    /**
     * Shows or hides the on-screen keyboard at the bottom of the panel.
     */
    void toggleKeyboard() {
        if (this.keyboard == null) {
            this.keyboard = new KeyboardPanel();
            this.add(this.keyboard);
        } else {
            this.keyboard.setVisible(!this.keyboard.isVisible());
        }
        this.setVisible(true);
        this.revalidate();
        this.window.pack();
    }

    /**
     * Takes the colours of the current theme.
     */
    void updateIcons() {
        this.window.getSslCheckBox().setForeground(UIManager.getColor("ModernprimaryText.foreground"));
    }
}
