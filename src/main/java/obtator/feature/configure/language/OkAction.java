/*
 * Button action that applies the language choice: it stores the selected locale, or the previous
 * one when nothing is selected, as the dialog's result, and then disposes the dialog so the
 * blocked showDialog call returns it.
 */
package obtator.feature.configure.language;

import java.awt.event.ActionEvent;

import obtator.trader.action.ButtonAction;
import obtator.trader.common.tag.ConnectionStatus;

 class OkAction
extends ButtonAction {
    final LanguageSelectionDialog dialog;

    OkAction(LanguageSelectionDialog languageSelectionDialog, ConnectionStatus connectionStatus) {
        super(connectionStatus);
        this.dialog = languageSelectionDialog;
    }

    @Override
    public void performAction(ActionEvent actionEvent) {
        LanguageSelectionDialog.setLocale(this.dialog, LanguageSelectionDialog.getLocale(this.dialog));
        this.dialog.dispose();
    }
}
