package obtator.jconnection;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the message dialog from its title bar disposes it.
 */
class HyperlinkWindowListener extends WindowAdapter {
	final HyperlinkPanel owner;

	HyperlinkWindowListener(final HyperlinkPanel owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(final WindowEvent e) {
		HyperlinkPanel.closeDialog(owner);
	}
}
