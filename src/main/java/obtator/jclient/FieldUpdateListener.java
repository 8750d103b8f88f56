/*
 * Recomputes the login form's field states after any change to the document it listens to.
 * Inserts, removals and attribute changes all run the same refresh, and LoginFields attaches it to
 * the username field.
 */
package obtator.jclient;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FieldUpdateListener implements DocumentListener
{
    final LoginFields panel;

    FieldUpdateListener(LoginFields loginFields)
    {
        panel = loginFields;
    }

    @Override
    public void removeUpdate(DocumentEvent documentEvent)
    {
        panel.updateFieldStates();
    }

    @Override
    public void insertUpdate(DocumentEvent documentEvent)
    {
        panel.updateFieldStates();
    }

    @Override
    public void changedUpdate(DocumentEvent documentEvent)
    {
        panel.updateFieldStates();
    }
}
