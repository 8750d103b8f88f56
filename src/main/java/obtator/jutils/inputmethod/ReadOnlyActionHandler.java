package obtator.jutils.inputmethod;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The read-only login choice of the prompt: closes it with 1999, which the dialog reports as a
 * silent response, and the authentication then logs in read-only.
 */
final class ReadOnlyActionHandler implements ActionListener, Runnable {
    private final AuthOptionPaneUI owner;

    ReadOnlyActionHandler(AuthOptionPaneUI owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AuthOptionPaneUI.getOptionPane(this.owner).setValue(1999);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        run();
    }
}
