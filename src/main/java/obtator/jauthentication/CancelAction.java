/*
 * Button action that, when performed, calls SmsCodeDialog.requestNewCode on the dialog given at
 * construction; the tip string goes to the ButtonAction constructor.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;

import obtator.trader.action.ButtonAction;

class CancelAction extends ButtonAction {
    final SmsCodeDialog dialog;

    CancelAction(SmsCodeDialog dialog, String tip) {
        super(tip);
        this.dialog = dialog;
    }

    @Override
    public void performAction(ActionEvent e) {
        SmsCodeDialog.requestNewCode(dialog);
    }
}
