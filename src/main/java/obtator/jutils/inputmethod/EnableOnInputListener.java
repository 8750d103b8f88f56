/*
 * Watches the first code field's document. Once that field holds at least the owner's minimum
 * length, it enables and focuses the owner's second field, then removes itself so it acts only
 * once.
 */
package obtator.jutils.inputmethod;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import obtator.jutils.StringUtils;

class EnableOnInputListener implements DocumentListener {
    final TextInputOptionPaneUI owner;

    EnableOnInputListener(TextInputOptionPaneUI owner) {
        this.owner = owner;
    }

    // Enables the second input field once the first one holds enough characters.
    @Override
    public void insertUpdate(DocumentEvent e) {
        try {
            boolean enabled = TextInputOptionPaneUI.inputFieldOf(owner).isEnabled();
            // Length is counted after StringUtils.clean, e.g. with minLength 4 the insert that
            // brings the cleaned text to 4 characters enables the field; failures, such as from
            // reading the text, are only logged.
            if (!enabled && TextInputOptionPaneUI.minLengthOf(owner) <= StringUtils.clean(e.getDocument().getText(0, e.getDocument().getLength())).length()) {
                e.getDocument().removeDocumentListener(this);
                TextInputOptionPaneUI.inputFieldOf(owner).setEnabled(true);
                TextInputOptionPaneUI.inputFieldOf(owner).requestFocus();
            }
        } catch (Exception  ee) {
            TextInputOptionPaneUI.getLogger().error("Failed to enable second input field", ee);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {}

    @Override
    public void removeUpdate(DocumentEvent e) {}
}
