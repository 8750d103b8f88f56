package obtator.feature.configure.language;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A language radio button: takes the chosen locale and shows the dialog's texts in it.
 */
final class LocaleSelectionListener implements ActionListener {

    final LanguageSelectionDialog dialog;

    LocaleSelectionListener(LanguageSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        LanguageSelectionDialog.updateLocaleFrom(dialog);
        LanguageSelectionDialog.refreshTexts(dialog);
    }
}
