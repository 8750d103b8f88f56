package obtator.jauthentication;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Watches the code field of the SMS login dialog: the pin field is enabled once the code has its
 * five characters, and focus moves on to it.
 */
class SmsCodeFieldListener implements DocumentListener {
    private static final int CODE_LENGTH = 5;
    final SmsLoginDialog dialog;

    SmsCodeFieldListener(SmsLoginDialog dialog) {
        this.dialog = dialog;
    }

    private void update(DocumentEvent e) {
        Document document = e.getDocument();
        String text;
        try {
            text = document.getText(0, document.getLength()).trim();
        } catch (BadLocationException ex) {
            return;
        }
        JTextField pinField = SmsLoginDialog.getPinField(this.dialog);
        boolean complete = text.length() >= CODE_LENGTH;
        pinField.setEnabled(complete);
        if (complete) {
            pinField.requestFocusInWindow();
        }
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        update(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        update(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        update(e);
    }
}
