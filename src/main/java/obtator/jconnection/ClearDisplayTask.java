/*
 * Runnable that hides the welcome dialog when run, holding the launcher login thread given at
 * construction.
 */
package obtator.jconnection;

import obtator.feature.welcome.WelcomeDialogs;

class ClearDisplayTask implements Runnable {
	final LauncherLoginThread owner;

	ClearDisplayTask(final LauncherLoginThread ownerp) {
		owner=ownerp;
	}

	@Override
	public void run() {
		WelcomeDialogs.hideDialog();
	}
}
