/*
 * Forwards every kind of document change (attribute change, insertion or removal) to
 * LoginWindow.callUpdateStoreSettingsState for its owner. Any edit of the watched text therefore
 * triggers the same update.
 */
package obtator.jclient;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener {
    
    final LoginWindow owner;

    DocumentChangeListener(LoginWindow owner) {
        this.owner = owner;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        LoginWindow.callUpdateStoreSettingsState(owner);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        LoginWindow.callUpdateStoreSettingsState(owner);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        LoginWindow.callUpdateStoreSettingsState(owner);
    }
    
}
