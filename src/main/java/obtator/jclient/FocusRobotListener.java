/*
 * Each time the window gains focus, sends a press and release of key code 17 through
 * java.awt.Robot and ignores any failure to do so, then refreshes the login window's UI.
 */
package obtator.jclient;

import java.awt.Robot;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FocusRobotListener extends WindowAdapter
{
    final LoginWindow loginFrame;

    FocusRobotListener(LoginWindow loginWindow)
    {
        this.loginFrame = loginWindow;
    }

    @Override
    public void windowGainedFocus(WindowEvent e)
    {
        try
        {
            Robot robot = new Robot();
            robot.keyPress(17);
            robot.keyRelease(17);
        }
        catch (Exception e2)
        {
        }
        LoginWindow.callRefreshUI(this.loginFrame);
    }
}
