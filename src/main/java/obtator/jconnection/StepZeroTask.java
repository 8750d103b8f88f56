/*
 * Runnable that shows the welcome dialog step "Step0", passing null as its second argument.
 */
package obtator.jconnection;

import obtator.feature.welcome.WelcomeDialogs;

class StepZeroTask implements Runnable {
	final LauncherLoginThread owner;

	StepZeroTask(final LauncherLoginThread ownerp) {
		owner=ownerp;
	}

	@Override
	public void run() {
		WelcomeDialogs.showStep("Step0",(String) null);
	}
}
