package obtator.jconnection.validate;

import obtator.feature.welcome.WelcomeDialogs;
import obtator.jutils.AppLog;

/**
 * Shows the result of the internet check on the splash while the check is still the monitor's
 * current one: offline when the check URL cannot be reached, online again when it can.
 */
class IspResultHandler implements INetworkConnectivityAcceptor {
	final NetworkMonitor monitor;
	final IspConnectivityValidator validator;

	IspResultHandler(NetworkMonitor monitor, IspConnectivityValidator validator) {
		this.monitor = monitor;
		this.validator = validator;
	}

	@Override
	public void onResult(NetworkConnectivityStatus status) {
		AppLog.logInfo("ISP connectivity: " + status);
		if (NetworkMonitor.getIspValidator(monitor) != validator) {
			return;
		}
		if (status == NetworkConnectivityStatus.CONNECTION_DOWN) {
			WelcomeDialogs.setShowing(true);
		} else if (status == NetworkConnectivityStatus.CONNECTION_LIVE) {
			WelcomeDialogs.setShowing(false);
		}
	}
}
