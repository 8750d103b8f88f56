package obtator.jconnection;

import javax.swing.SwingUtilities;

import obtator.download.util.ListenerHolder;
import obtator.feature.welcome.WelcomeDialogs;

/**
 * Waits for the jar download in a thread of its own, shows its progress on the splash and tells
 * the subclass when it is complete or failed.
 */
abstract class DownloadCallback {

	public abstract void onDownloadError();

	public abstract void onDownloadComplete();

	public void start(ListenerHolder download) {
		new DownloadWatchTask(this, "DownloadWatch", download).start();
	}

	/**
	 * Posts the progress of the current download to the splash.
	 */
	static void pump(DownloadCallback owner, ListenerHolder download) {
		String jarName = download.getCurrentName();
		if (jarName == null) {
			return;
		}
		SwingUtilities.invokeLater(new DownloadProgressReporter(owner, WelcomeDialogs.getInstance() != null, jarName,
				download.getPercentDone(), download.isStalled()));
	}
}
