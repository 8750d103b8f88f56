/*
 * Action for the Escape key on a root pane container. With a non-null guard token it disposes the
 * container when it is a Window, and otherwise logs a warning naming the container.
 */
package obtator.trader.common;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.RootPaneContainer;

final class EscapeKeyAction implements ActionListener {

    final RootPaneContainer container;

    EscapeKeyAction(RootPaneContainer container) {
        this.container = container;
    }

    @Override
    public void actionPerformed(ActionEvent keyEvent) {

        String s = UiComponents.getGuardToken();

        if (s == null || container instanceof Window) {
            ((Window) container).dispose();
            if (s != null) {
                return;
            }
        }
        String msg = "unexpected class type [" + container + "]";
        UiComponents.getLogger().warn(msg);
    }
}
