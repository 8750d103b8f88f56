/*
 * Button action that passes its tip text to ButtonAction and, when clicked, hands the cancel to
 * the dialog it was built with.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;

import obtator.trader.action.ButtonAction;

class ImageCancelAction extends ButtonAction {
    final ImageChallengeDialog dialog;

    ImageCancelAction(ImageChallengeDialog dialog, String tip) {
        super(tip);
        this.dialog = dialog;
    }

    @Override
    public void performAction(ActionEvent e) {
        // Delegates the Cancel button to the dialog.
        dialog.onCancel();
    }
}
