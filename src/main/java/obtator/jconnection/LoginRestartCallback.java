/*
 * Fuse handler that restarts a login on the owning connection when its fuse fires. If the session
 * handler is ready, it first waits in 100 ms steps while the handler reports closed. For a
 * reconnect it then queries isPrinted on the handler. Finally it calls startLogin with the stored
 * login info.
 */
package obtator.jconnection;

import obtator.jutils.FuseHandler;
import obtator.jutils.FuseThread;
import obtator.jutils.StringUtils;

public final class LoginRestartCallback implements FuseHandler {

	final JTSAuthConnection owner;

	private final boolean reconnect;

	LoginRestartCallback(final JTSAuthConnection authConnection, final boolean reconnectp) {
		owner=authConnection;
		reconnect=reconnectp;
	}

	@Override
	public void onFuse(final FuseThread fuse) {
		final int[] ig=Endpoint.getGuard();
		boolean ready=JTSAuthConnection.getSessionHandler(owner).isReady();
    	if (ig!=null) {
    		if (ready) {
    			// The wait also ends as soon as StringUtils.sleep returns false.
    			while (JTSAuthConnection.getSessionHandler(owner).isClosed()&&StringUtils.sleep(100L)) {
    			}
    		}
    		if (ig==null) {
    			owner.startLogin(JTSAuthConnection.getLoginInfo(owner), false, true);
    			return;
    		}
    		ready=reconnect;
    	}
		if (ready) {
			JTSAuthConnection.getSessionHandler(owner).isPrinted();
		}

		owner.startLogin(JTSAuthConnection.getLoginInfo(owner), false, true);
	}
}
