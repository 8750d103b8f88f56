/*
 * Queued by onStatusChanged; when run, it opens the API-type need-SSL dialog on the stored window,
 * with a NeedSslListener that reads this task's settings and window.
 */
package obtator.jconnection;

import java.awt.Window;

import jclient.NeedSslDialog;

class NeedSslTask implements Runnable {
	final Window window;
    final ConnectionSettings settings;
	
	NeedSslTask(final ConnectionSettings owner, final Window ownerWindow) {
		settings = owner;
		window = ownerWindow;
	}
	@Override
	public void run() {
		final NeedSslListener listener = new NeedSslListener(this);
        NeedSslDialog.showDialog(window, listener, NeedSslDialog.ConnectionType.API);
	}
}
