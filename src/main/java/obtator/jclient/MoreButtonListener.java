/*
 * Handles a click on the More button by flipping the parent's expanded flag, then bringing the
 * side panel, the button and the window in line with it.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The "More" button: expands or collapses the side panel.
 */
class MoreButtonListener implements ActionListener {
    final LoginFormPanel panel;

    MoreButtonListener(final LoginFormPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        this.panel.parent.setMorePanelExpanded(!this.panel.parent.isMorePanelExpanded());
        // The flag is read back after the flip, so the right panel follows the parent's stored
        // state.
        this.panel.rightPanel.setVisible(this.panel.parent.isMorePanelExpanded());
        LoginFormPanel.updateMoreButtonOf(this.panel);
        LoginFormPanel.fitToScreenOf(this.panel);
    }
}
