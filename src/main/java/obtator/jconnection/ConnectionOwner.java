/*
 * Runnable that starts the session for its client id through the owning connection's session
 * handler. If the server bridge is not ready yet, it queues an IdleRunnable to run after the
 * dialogs on the parent window.
 */
package obtator.jconnection;

import java.awt.Window;

import obtator.iserver.ServerState;
import obtator.jauthentication.SwingUtils;

class ConnectionOwner implements Runnable {

	final JTSAuthConnection owner;
	final int clientId;
	final Window parent;

	ConnectionOwner(JTSAuthConnection owner, int clientId, Window parent) {
		super();
		this.owner = owner;
		this.clientId = clientId;
		this.parent = parent;
	}

	@Override
	public void run() {
		// accept the session
		JTSAuthConnection.getSessionHandler(owner).startSession(clientId);
		// Once the bridge reports it is ready, no follow-up task is queued.
		if (ServerState.getBridge().isReady()) {
			return;
		}

		SwingUtils.runAfterDialog(parent, new IdleRunnable(this));
	}

}
