package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A click of the user on "store settings on server": from then on the state the user chose is
 * kept; the program no longer changes it.
 */
class StoreSettingsActionListener implements ActionListener {
    final LoginWindow window;

    StoreSettingsActionListener(final LoginWindow window) {
        this.window = window;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (LoginWindow.isUpdatingStoreSettings(this.window)) {
            return;
        }
        LoginWindow.setSkipUpdates(this.window, true);
    }
}
