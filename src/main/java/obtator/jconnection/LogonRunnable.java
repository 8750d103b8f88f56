package obtator.jconnection;

/**
 * Logs in again with the current login after the server redirected the login.
 */
class LogonRunnable implements Runnable {
	final DeferredLogonTask task;

	LogonRunnable(final DeferredLogonTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.settings.login(task.settings.getLoginView());
	}
}
