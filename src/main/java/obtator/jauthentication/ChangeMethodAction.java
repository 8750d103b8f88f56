/*
 * Button action that calls onCancel on the SmsLoginDialog it was built with; the tip string goes
 * to the ButtonAction constructor.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;

import obtator.trader.action.ButtonAction;

class ChangeMethodAction extends ButtonAction {
    final SmsLoginDialog dialog;

    ChangeMethodAction(SmsLoginDialog dialog, String tip) {
        super(tip);
        this.dialog = dialog;
    }

    @Override
    public void performAction(ActionEvent e) {
        dialog.onCancel();
    }
}
