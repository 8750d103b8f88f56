/*
 * Routes a message dialog's close button and Escape to HyperlinkPanel.closeDialog, the same call
 * HyperlinkWindowListener makes when the title bar closes the dialog.
 */
package obtator.jconnection;

import java.awt.event.ActionEvent;

import obtator.trader.action.CloseAction;
import obtator.trader.common.tag.Tag;

/**
 * The close button (and Escape) of a message dialog.
 */
class HyperlinkPanelCloseAction extends CloseAction {
	final HyperlinkPanel panel;

	HyperlinkPanelCloseAction(final HyperlinkPanel panel, final Tag caption) {
		super(caption);
		this.panel = panel;
	}

	@Override
	public void performAction(final ActionEvent event) {
		HyperlinkPanel.closeDialog(panel);
	}
}
