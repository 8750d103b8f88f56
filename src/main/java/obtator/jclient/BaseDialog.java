package obtator.jclient;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A dialog of the launcher, owned by a frame or another dialog.
 */
public class BaseDialog extends JDialog {

    public BaseDialog(final Dialog owner, final String title, final boolean modal) {
        super(owner, title, modal);
    }

    public BaseDialog(final Frame owner, final String title, final boolean modal) {
        super(owner, title, modal);
    }
}
