package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The keyboard button: shows or hides the on-screen keyboard in the side panel.
 */
class KeyboardButtonListener implements ActionListener {
    final LoginFormPanel panel;

    KeyboardButtonListener(final LoginFormPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        this.panel.rightPanel.setVisible(true);
        this.panel.parent.getSidePanel().toggleKeyboard();
        LoginFormPanel.fitToScreenOf(this.panel);
    }
}
