package obtator.jclient;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A dialog of the launcher, owned by a frame or another dialog. Subclasses finish their set-up in
 * onInit, which the constructors call last.
 */
public class BaseDialog extends JDialog {

    public BaseDialog(final Dialog owner, final String title, final boolean modal) {
        super(owner, title, modal);
        this.onInit();
    }

    public BaseDialog(final Frame owner, final String title, final boolean modal) {
        super(owner, title, modal);
        this.onInit();
    }

    /**
     * Set-up hook of subclasses; the base dialog needs none.
     */
    protected void onInit() {
    }
}
