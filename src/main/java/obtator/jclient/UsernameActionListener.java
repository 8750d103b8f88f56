package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.jutils.StringUtils;

class UsernameActionListener implements ActionListener
{
    final ActionListener delegate;
    final LoginFields panel;

    UsernameActionListener(LoginFields loginFields, ActionListener actionListener)
    {
        panel = loginFields;
        delegate = actionListener;
    }

    /**
     * With a flow token, a blank username ignores Enter, and a blank password takes focus instead
     * of submitting, unless the field is disabled (a demo or e-mail login has no password).
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        String token = BaseLoginWindow.getFlowToken();
        boolean condition = StringUtils.isNotBlank(panel.getTrimmedUsername());
        if (token != null)
        {
            if (!condition)
            {
                return;
            }
            condition = StringUtils.isBlank(panel.getPasswordText()) && LoginFields.getPasswordFieldOf(panel).isEnabled();
        }

        // Without a flow token, the delegate always runs, after moving focus when the username is
        // non-blank.
        if (condition)
        {
            LoginFields.getPasswordFieldOf(panel).requestFocus();
            if (token != null)
            {
                return;
            }
        }

        delegate.actionPerformed(actionEvent);
    }
}
