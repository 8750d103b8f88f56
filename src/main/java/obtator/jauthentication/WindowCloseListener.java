package obtator.jauthentication;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the password notice window runs its callback, like its close button.
 */
class WindowCloseListener extends WindowAdapter {
    final PasswordNoticeDialog dialog;

    WindowCloseListener(PasswordNoticeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        PasswordNoticeDialog.invokeCallback(this.dialog);
    }
}
