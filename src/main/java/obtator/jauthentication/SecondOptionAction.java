/*
 * Button action that calls ChannelSelectDialog.cancel on the dialog it was built with; the tip
 * string goes to the ButtonAction constructor.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;

import obtator.trader.action.ButtonAction;

class SecondOptionAction extends ButtonAction {
    final ChannelSelectDialog dialog;

    SecondOptionAction(ChannelSelectDialog dialog, String tip) {
        super(tip);
        this.dialog = dialog;
    }

    @Override
    public void performAction(final ActionEvent e) {
        ChannelSelectDialog.cancel(dialog);
    }
}
