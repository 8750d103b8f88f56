/*
 * Starts the login when its action fires, after some checks. With a flow token, missing
 * credentials and an over-long trimmed username each call their own window callback and stop, and
 * a disabled login button stops silently. Without a token, login goes ahead only when
 * isCredentialsMissing() is true. Every accepted path replays the pending tooltip mouse event
 * before onLogin.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.jauthentication.ByteUtils;

class LoginActionListener implements ActionListener
{
    final BaseLoginWindow owner;

    LoginActionListener(BaseLoginWindow baseLoginWindow)
    {
        owner = baseLoginWindow;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        String str = BaseLoginWindow.getFlowToken();
        boolean bM = owner.isCredentialsMissing();
        int length = 0;
        if (str != null)
        {
            if (bM)
            {
                owner.onMissingCredentials();
                return;
            }
            // The length is taken after trimming, so surrounding spaces don't count toward the
            // limit.
            length = owner.getLoginFields().getTrimmedUsername().length();
        }
        if (str != null)
        {
            if (length > ByteUtils.MAX_USERNAME_LENGTH)
            {
                owner.onLongUsername();
                return;
            }
            if (str == null)
            {
                owner.onLogin();
                return;
            }
            if (!owner.getLoginButton().isEnabled())
            {
                return;
            }
        }
        else if (!bM)
        {
            return;
        }
        BaseLoginWindow.getTooltipForwarder(owner).dispatchPendingEvent();
        owner.onLogin();
    }
}
