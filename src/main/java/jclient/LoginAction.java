package jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * A button of the need-SSL dialog: a click runs the subclass's action, then closes the dialog.
 */
abstract class LoginAction extends JButton implements ActionListener {
    private final NeedSslDialog dialog;

    LoginAction(final NeedSslDialog dialog, final String text) {
        super(text);
        this.dialog = dialog;
        this.addActionListener(this);
    }

    abstract void onUserAction();

    @Override
    public void actionPerformed(final ActionEvent e) {
        this.onUserAction();
        this.dialog.dispose();
    }
}
