/*
 * Fuse handler scheduled 500 ms after a competing disconnect, or with empty text from
 * runWhenReady. It hides the control connection when one exists and logs whether one existed, with
 * the context text.
 */
package obtator.jconnection;

import obtator.jutils.FuseHandler;
import obtator.jutils.FuseThread;

class DisconnectFarmsCallback implements FuseHandler {
	
	final String message;
    final ConnectionSettings settings;
	
	DisconnectFarmsCallback(final ConnectionSettings settings, final String message) {
		this.settings = settings;
		this.message = message;
	}
	@Override
	public void onFuse(FuseThread fuse) {
		Connection connection = settings.getControl();
        ConnectionSettings.LOG.info("Disconnect all farms due to competing session [control={},context={}].", connection!=null, message);
		if (connection != null)
			connection.hide();
	}
}
