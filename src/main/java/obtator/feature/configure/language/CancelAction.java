package obtator.feature.configure.language;

import java.awt.event.ActionEvent;

import obtator.trader.action.ButtonAction;
import obtator.trader.common.tag.ConnectionStatus;

 class CancelAction
extends ButtonAction {
    final LanguageSelectionDialog dialog;

    CancelAction(LanguageSelectionDialog languageSelectionDialog, ConnectionStatus connectionStatus) {
        this.dialog = languageSelectionDialog;
        super(connectionStatus);
    }

    @Override
    public void onAction(ActionEvent actionEvent) {
        // A null currentLocale is what showDialog returns when no new locale was accepted.
        LanguageSelectionDialog.setLocale(this.dialog, null);
        this.dialog.dispose();
    }
}
