/*
 * Keeps an ImageChallengeDialog's submit state in step with its text: every insert, remove or
 * attribute change in the watched document calls ImageChallengeDialog.refreshSubmitState for the
 * owner.
 */
package obtator.jauthentication;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener {

    DocumentChangeListener(ImageChallengeDialog owner) {
        super();
        this.owner = owner;
    }
    final ImageChallengeDialog owner;

    @Override
    public void removeUpdate(DocumentEvent event) {
        ImageChallengeDialog.refreshSubmitState(this.owner);
    }

    @Override
    public void insertUpdate(DocumentEvent event) {
        ImageChallengeDialog.refreshSubmitState(this.owner);
    }

    @Override
    public void changedUpdate(DocumentEvent event) {
        ImageChallengeDialog.refreshSubmitState(this.owner);
    }

}
