/*
 * Button action that passes its tip text to ButtonAction and, when clicked, submits the dialog it
 * was built with through ImageChallengeDialog.triggerSubmit.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;

import obtator.trader.action.ButtonAction;

class ImageSubmitAction extends ButtonAction {
    final ImageChallengeDialog dialog;

    ImageSubmitAction(ImageChallengeDialog dialog, String tip) {
        super(tip);
        this.dialog = dialog;
    }

    @Override
    public void performAction(ActionEvent e) {
        // Delegates the Submit button to the dialog.
        ImageChallengeDialog.triggerSubmit(dialog);
    }
}
