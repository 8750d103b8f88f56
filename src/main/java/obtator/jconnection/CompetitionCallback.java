package obtator.jconnection;

/**
 * What the competing-session dialog offers and reports: its type (which buttons) and the user's
 * choice.
 */
public interface CompetitionCallback {

	CompetitionType getCompetitionType();

	void onUserContinueLogin();

	void onUserTerminateLogin();

	void onUserSwitchedToRW();
}
