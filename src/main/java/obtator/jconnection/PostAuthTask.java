package obtator.jconnection;

/**
 * The body of the "PostAuthenticateS<reqId>" thread: the work after a successful authentication
 * (jar download, then the FIX logon and the hand-over).
 */
class PostAuthTask implements Runnable {
	final AuthProxyConnection proxy;
	final int reqId;

	PostAuthTask(AuthProxyConnection proxy, int reqId) {
		this.proxy = proxy;
		this.reqId = reqId;
	}

	@Override
	public void run() {
		JTSAuthConnection.completeLogin(proxy.connection, reqId);
	}
}
