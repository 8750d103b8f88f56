/*
 * Forwards the window's closing and closed events to the login window passed to the constructor,
 * so that window reacts to both without extending WindowAdapter.
 */
package obtator.jclient;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseWindowListener extends WindowAdapter
{
    final BaseLoginWindow handler;

    CloseWindowListener(BaseLoginWindow loginWindow)
    {
        this.handler = loginWindow;
    }

    @Override
    public void windowClosing(WindowEvent e)
    {
        this.handler.onWindowClosing();
    }

    @Override
    public void windowClosed(WindowEvent e)
    {
        this.handler.onWindowClosed();
    }
}
