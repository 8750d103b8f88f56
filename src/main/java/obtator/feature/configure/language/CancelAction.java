/*
 * Button action that closes the language dialog without a choice: it sets the dialog's locale to
 * null, so the blocked showDialog call returns null, and then disposes the dialog.
 */
package obtator.feature.configure.language;

import java.awt.event.ActionEvent;

import obtator.trader.action.ButtonAction;
import obtator.trader.common.tag.ConnectionStatus;

 class CancelAction
extends ButtonAction {
    final LanguageSelectionDialog dialog;

    CancelAction(LanguageSelectionDialog languageSelectionDialog, ConnectionStatus connectionStatus) {
        super(connectionStatus);
        this.dialog = languageSelectionDialog;
    }

    @Override
    public void performAction(ActionEvent actionEvent) {
        LanguageSelectionDialog.setLocale(this.dialog, null);
        this.dialog.dispose();
    }
}
