package obtator.jconnection;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the login progress dialog asks to cancel the login, as its button does.
 */
class HelpWindowListener extends WindowAdapter {
	final HelpDialog owner;

	HelpWindowListener(final HelpDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(final WindowEvent e) {
		HelpDialog.requestCancel(owner);
	}
}
