/*
 * Button action that calls SmsCodeDialog.submit on the dialog it was built with; the tip string
 * goes to the ButtonAction constructor.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;

import obtator.trader.action.ButtonAction;

class ContinueAction extends ButtonAction {
    final SmsCodeDialog dialog;

    ContinueAction(SmsCodeDialog dialog, String tip) {
        super(tip);
        this.dialog = dialog;
    }

    @Override
    public void performAction(ActionEvent e) {
        SmsCodeDialog.submit(dialog);
    }
}
