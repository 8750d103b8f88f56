/*
 * Button action that runs the PasswordNoticeDialog callback through invokeCallback and then
 * disposes the dialog.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;

import obtator.trader.action.ButtonAction;
import obtator.trader.common.tag.ConnectionStatus;

class CloseDialogAction extends ButtonAction {
    final PasswordNoticeDialog dialog;

    CloseDialogAction(PasswordNoticeDialog dialog, final ConnectionStatus hint) {
        super(hint);
        this.dialog = dialog;
    }

    @Override
    public void performAction(ActionEvent e) {
        // The callback runs before dispose, so it still sees a dialog that has not been disposed
        // yet.
        PasswordNoticeDialog.invokeCallback(dialog);
        dialog.dispose();
    }
}
