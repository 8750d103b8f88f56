package obtator.feature.configure.language;

import java.awt.event.ActionEvent;

import obtator.trader.action.ButtonAction;
import obtator.trader.common.tag.ConnectionStatus;

 class OkAction
extends ButtonAction {
    final LanguageSelectionDialog dialog;

    OkAction(LanguageSelectionDialog languageSelectionDialog, ConnectionStatus connectionStatus) {
        this.dialog = languageSelectionDialog;
        super(connectionStatus);
    }

    @Override
    public void onAction(ActionEvent actionEvent) {
        // showDialog returns currentLocale once the dialog closes, so the chosen locale is stored
        // before dispose.
        LanguageSelectionDialog.setLocale(this.dialog, LanguageSelectionDialog.getLocale(this.dialog));
        this.dialog.dispose();
    }
}
