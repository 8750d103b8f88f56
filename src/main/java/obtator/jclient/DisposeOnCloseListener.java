/*
 * When the window starts closing, runs the close panel's pre-close step and then releases its
 * resources, in that order, before WindowAdapter's own windowClosing handling.
 */
package obtator.jclient;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DisposeOnCloseListener
extends WindowAdapter
{
    final BaseLoginWindow owner;
    final ClosePanel panel;

    DisposeOnCloseListener(ClosePanel closePanel, BaseLoginWindow owner)
    {
        panel = closePanel;
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent paramWindowEvent)
    {
        ClosePanel.beforeClose(panel);
        ClosePanel.releaseResources(panel);
        super.windowClosing(paramWindowEvent);
    }
}
