package obtator.jconnection;

import java.awt.Window;

import obtator.iserver.ServerState;
import obtator.jauthentication.SwingUtils;

class ConnectionOwner implements Runnable {

	final AuthConnection owner;
	final int clientId;
	final Window parent;

	ConnectionOwner(AuthConnection owner, int clientId, Window parent) {
		super();
		this.owner = owner;
		this.clientId = clientId;
		this.parent = parent;
	}

	/**
	 * Starts the session for clientId. If the server is not yet ready, IdleRunnable is deferred
	 * until after the parent's dialog.
	 */
	@Override
	public void run() {
		// accept the session
		AuthConnection.getSessionHandler(owner).startSession(clientId);
		if (ServerState.getInstance().isReady()) {
			return;
		}

		SwingUtils.runAfterDialog(parent, new IdleRunnable(this));
	}

}
