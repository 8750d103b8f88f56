package obtator.jconnection;

import java.util.Date;

import obtator.jauthentication.AuthStateListener;
import obtator.jauthentication.ChallengeUi;

class ConcurrentLoginTask implements Runnable {
	
	final boolean allowRw;
	final boolean forceRw;
	final AuthStateListener listener;
	final ChallengeUi challenge;
	final String message;
    final Date date;

    final ConnectionSettings settings;
	
	/**
	 * allowRwValue carries the auto flag, false after an RW switch, and forceRwValue the same-user
	 * flag. The text is the session token DN.
	 */
	ConcurrentLoginTask(final ConnectionSettings handler, boolean allowRwValue, 
			boolean forceRwValue, final AuthStateListener authStateListener, 
			final ChallengeUi challengeUi, final String text, final Date openingAt) {
		this.settings = handler;
		this.allowRw = allowRwValue;
		this.forceRw = forceRwValue;
		this.listener = authStateListener;
		this.challenge = challengeUi;
		this.message = text;
		this.date = openingAt;
	}

	@Override
	public void run() {
		final CompetitionListener listener2 = new CompetitionListener(this, allowRw, settings.currentWindow());
		
		settings.startCompetitionCheck(message, date, listener2.window, listener2);
	}			
}
