package obtator.jclient;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The action of a message panel's tool bar: dismisses the message.
 */
class ToolbarActions extends AbstractAction {
    private final HtmlMessagePanel panel;

    ToolbarActions(final HtmlMessagePanel panel) {
        super("\u2715");
        this.panel = panel;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        this.panel.setVisible(false);
        if (this.panel.getParent() != null) {
            this.panel.getParent().revalidate();
        }
    }
}
