/*
 * Carries settings, a runnable and a challenge UI. When run, it wraps itself in an
 * ExecuteRunnableTask for SwingUtils.execute, and that task later reads the runnable and challenge
 * fields to show the authentication dialog.
 */
package obtator.jconnection;

import obtator.jauthentication.ChallengeUi;
import obtator.jauthentication.SwingUtils;

class AuthDispatchTask implements Runnable {
    final ConnectionSettings settings;
    final Runnable runnable;
	final ChallengeUi challenge;
	
	AuthDispatchTask(final ConnectionSettings settings, final Runnable runnable, final ChallengeUi challengeUi) {
        this.settings = settings;
        this.runnable = runnable;
		this.challenge = challengeUi;
	}
	@Override
	public void run() {
		SwingUtils.execute(new ExecuteRunnableTask(this));
	}	
}
