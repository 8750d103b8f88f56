/*
 * Shows the authentication dialog under SwingUtils' owner window, passing the runnable and
 * challenge UI that AuthDispatchTask carries.
 */
package obtator.jconnection;

import obtator.jauthentication.SwingUtils;

class ExecuteRunnableTask implements Runnable {
	final AuthDispatchTask task;
	
	ExecuteRunnableTask(AuthDispatchTask task) {
		this.task = task;
	}
	@Override
	public void run() {
		AuthenticationDialog.show(SwingUtils.getOwner(), task.runnable, task.challenge);
	}
}
