package obtator.jconnection;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The "CheckMiscConnectivity" timer task of the login thread: once the login has connected the
 * timer ends; while it has not, a server name that does not resolve counts the network as
 * unreachable.
 */
class ConnectivityCheckTask extends TimerTask {
	final LauncherLoginThread owner;

	ConnectivityCheckTask(final LauncherLoginThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		final JTSAuthConnection connection = LauncherLoginThread.getConnection(owner);
		if (connection.isConnected()) {
			synchronized (owner) {
				final Timer timer = LauncherLoginThread.getConnectivityTimer(owner);
				if (timer != null) {
					timer.cancel();
					LauncherLoginThread.setConnectivityTimer(owner, null);
				}
			}
			return;
		}
		if (NetworkProbe.isUnreachable(connection.getCurrentEndpoint())) {
			connection.onNetworkConnectionDeemUnreachable();
		}
	}
}
