package obtator.jconnection;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the authentication prompt exits the application, as Escape does.
 */
class AuthWindowListener extends WindowAdapter {
	final AuthenticationDialog owner;

	AuthWindowListener(final AuthenticationDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(final WindowEvent e) {
		AuthenticationDialog.exitFrom(owner);
	}
}
