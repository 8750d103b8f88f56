/*
 * Queued by onLoginRedirect; when run, it hands a LogonRunnable built around itself to
 * AppLog.execute.
 */
package obtator.jconnection;

import obtator.jutils.AppLog;

class DeferredLogonTask implements Runnable {
	final ConnectionSettings settings;
	
	DeferredLogonTask(ConnectionSettings s) {
		settings = s;
	}
	@Override
	public void run() {
		AppLog.execute(new LogonRunnable(this));
	}
}
