/*
 * Routes the user's answer from the competition dialog back into one ConcurrentLoginTask's
 * settings: continue, terminate, or switch to RW. It also tells the dialog which choices to offer,
 * from whether the control connection is busy and whether RW is permitted.
 */
package obtator.jconnection;

import java.awt.Window;

class CompetitionListener implements CompetitionCallback {
	final Window window;
    final boolean allowRw;
    final ConcurrentLoginTask task;
	
	CompetitionListener(final ConcurrentLoginTask loginTask, boolean allowRwValue, final Window ownerWindow) {
		task = loginTask;
		allowRw = allowRwValue;
		window = ownerWindow;
	}
	@Override
	public CompetitionType getCompetitionType() {
		Connection connection = task.settings.getControl();
		// RW needs both this listener's flag and the settings' permission; for example, allowRw
		// true with isReadWriteAllowed false gives false. The special RW flag uses the task's
		// same-user flag instead.
		final boolean enableRW = allowRw && task.settings.isReadWriteAllowed();
		boolean enableSpecialRW = task.forceRw && task.settings.isReadWriteAllowed();
        // A missing control connection counts as not busy.
        return CompetitionType.typeByParams((connection == null ? false : connection.isBusy()), enableRW, enableSpecialRW);
	}
	
	@Override
	public void onUserContinueLogin() {
		task.settings.handleCompetingSelection(task.listener, task.challenge);
	}
	@Override
	public void onUserTerminateLogin() {
        ConnectionSettings.LOG.info("Competing selection: terminate current session");
		// Leaving state 1 first means the pending fuse, which checks for state 1, logs a cancel
		// instead of disconnecting a second time.
		task.settings.state = 0;
		task.settings.disconnectCompeting(task.settings.getSession().getLinkType(), task.message);
		task.settings.showWindow(window);
	}
	@Override
	public void onUserSwitchedToRW() {
		// The request is ignored when RW was not offered for this competition, for example right
		// after an RW switch, when allowRw was computed false.
		if (!allowRw) {
		    ConnectionSettings.LOG.info("Attempt to switch to RW in regular concurrent session !");
			return;
		}
		task.settings.handleMobileRoCompetition(task.listener);
	}
}
