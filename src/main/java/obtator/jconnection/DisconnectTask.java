package obtator.jconnection;

import java.awt.Window;

/**
 * Shows the prompt that the demo user is not allocated over the current window.
 */
class DisconnectTask implements Runnable {
	final ConnectionSettings settings;

	DisconnectTask(final ConnectionSettings settings) {
		this.settings = settings;
	}

	@Override
	public void run() {
		final Window window = settings.currentWindow();
		settings.showDemoDialog(window, new ReconnectListener(this, window));
	}
}
