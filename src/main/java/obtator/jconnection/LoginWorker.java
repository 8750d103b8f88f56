/*
 * Runs the given task once on a SwingWorker background thread, off the event dispatch thread, and
 * always returns null.
 */
package obtator.jconnection;

import javax.swing.SwingWorker;

class LoginWorker extends SwingWorker<Void, Void> {
	final AuthenticationDialog dialog;
	final Runnable action;

	LoginWorker(AuthenticationDialog dialog, Runnable action) {
		super();
		this.dialog = dialog;
		this.action = action;
	}

	@Override
	protected Void doInBackground() {
		this.action.run();
		return null;
	}
}
