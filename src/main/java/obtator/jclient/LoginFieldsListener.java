/*
 * Reacts to every edit of the watched document by telling the login window its fields changed and
 * then updating the login button. Inserts, removals and attribute changes all run that same pair
 * in the same order.
 */
package obtator.jclient;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class LoginFieldsListener implements DocumentListener
{
    final BaseLoginWindow owner;

    LoginFieldsListener(BaseLoginWindow baseLoginWindow)
    {
        owner = baseLoginWindow;
    }

    @Override
    public void removeUpdate(DocumentEvent documentEvent)
    {
        owner.onFieldsChanged();
        owner.updateLoginButton();
    }

    @Override
    public void insertUpdate(DocumentEvent documentEvent)
    {
        owner.onFieldsChanged();
        owner.updateLoginButton();
    }

    @Override
    public void changedUpdate(DocumentEvent documentEvent)
    {
        owner.onFieldsChanged();
        owner.updateLoginButton();
    }
}
