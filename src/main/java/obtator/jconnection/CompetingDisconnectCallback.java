/*
 * Fuse handler armed by ConnectionSettings.waitForUserDecision: when the 30-second fuse fires, it
 * disconnects the competing session with the stored link type and token text, but only while the
 * settings still wait for the user's decision.
 */
package obtator.jconnection;

import obtator.jutils.FuseHandler;
import obtator.jutils.FuseThread;

class CompetingDisconnectCallback implements FuseHandler {
	final int code;
	final String message;
    final ConnectionSettings settings;
	
	CompetingDisconnectCallback(final ConnectionSettings settings, final int code, final String message) {
		this.settings = settings;
		this.code = code;
		this.message = message;
	}
	@Override
	public void onFuse(FuseThread fuse) {
		// Once the user has chosen, state has left 1, so the disconnect is skipped and only
		// logged.
		if (settings.isAwaitingUserDecision())
			settings.disconnectCompeting(code, message);
		else
            ConnectionSettings.LOG.info("Disconnect on competition is canceled");
	}
}
