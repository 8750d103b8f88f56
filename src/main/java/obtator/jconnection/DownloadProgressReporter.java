/*
 * Runnable that shows a jar's download progress on the welcome dialog: the downloading text, the
 * percent to one decimal and an optional stalled note.
 */
package obtator.jconnection;

import obtator.feature.welcome.WelcomeDialogs;
import obtator.trader.common.tag.CompetitionTags;

class DownloadProgressReporter implements Runnable {
	final DownloadCallback owner;
	final boolean showSplash;
	final String jarName;
	final double percent;
	final boolean stalled;

	DownloadProgressReporter(
			final DownloadCallback ownerp, final boolean showSplashp, final String jarNamep, final double percentp, final boolean stalledp) {
		owner=ownerp;
		showSplash=showSplashp;
		jarName=jarNamep;
		percent=percentp;
		stalled=stalledp;
	}
	@Override
	public void run() {
		final int[] ig=Endpoint.getGuard();
	// With showSplash set, the progress event is also logged under the jar name.
	if (showSplash) {
			WelcomeDialogs.logEvent(jarName+":JarDownloadSplashScreenReporter", "reportDownloadProgress");
		}
	// Example: percent 42.37 with stalled set shows "<downloading text> (42.4% done, stalled)";
	// when not stalled the suffix is empty.
	WelcomeDialogs.showMessage(String.format("%s (%1.1f%% done%s)", new Object[] {
					CompetitionTags.DOWNLOADING.getText(),
					ig!=null?percent:null,
					ig!=null?(stalled?", stalled":""):null,
				}), true);
	}
}
