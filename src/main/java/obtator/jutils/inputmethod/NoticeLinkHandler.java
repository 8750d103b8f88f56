package obtator.jutils.inputmethod;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The "request a new security code" link: closes the prompt with 2199, which the dialog reports
 * as a locked response, and the authentication then asks for a new code.
 */
final class NoticeLinkHandler implements ActionListener {
    private final AuthOptionPaneUI owner;

    NoticeLinkHandler(AuthOptionPaneUI owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AuthOptionPaneUI.getOptionPane(this.owner).setValue(2199);
    }
}
