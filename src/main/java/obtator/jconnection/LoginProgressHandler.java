package obtator.jconnection;

/**
 * What the splash's cancel does once the socket is open and the login authenticates: it aborts
 * that login.
 */
class LoginProgressHandler implements Runnable {
	final LauncherLoginThread owner;

	LoginProgressHandler(final LauncherLoginThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		final JTSAuthConnection connection = LauncherLoginThread.getConnection(owner);
		connection.abortLogin(connection.getLoginState(), "User abort");
	}
}
