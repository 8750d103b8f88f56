/*
 * Button action that calls ChannelSelectDialog.confirm on the dialog it was built with; the tip
 * string goes to the ButtonAction constructor.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;

import obtator.trader.action.ButtonAction;

class FirstOptionAction extends ButtonAction {
    final ChannelSelectDialog dialog;

    FirstOptionAction(ChannelSelectDialog dialog, String tip) {
        super(tip);
        this.dialog = dialog;
    }

    @Override
    public void performAction(final ActionEvent e) {
        ChannelSelectDialog.confirm(dialog);
    }
}
