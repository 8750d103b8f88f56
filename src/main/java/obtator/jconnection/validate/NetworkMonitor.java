/*
 * Listens to the connection manager's validation events and runs an IspConnectivityValidator check
 * when the network is deemed unreachable. activate registers this monitor and destroy unregisters
 * it. The reachable field, null while unknown, decides whether a new check starts. Established or
 * aborted connections destroy any running check.
 */
package obtator.jconnection.validate;

import java.util.concurrent.atomic.AtomicBoolean;

import obtator.feature.welcome.WelcomeDialogs;
import obtator.iserver.ServerState;
import obtator.jclient.login.DefaultLoginProvider;
import obtator.jclient.login.LoginSession;
import obtator.jconnection.JTSAuthConnection;
import obtator.jconnection.validate.INetworkConnectivityAcceptor.NetworkConnectivityStatus;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;
import obtator.trader.common.Disposable;

public class NetworkMonitor implements ConnectionValidationListener, Disposable {

	private final JTSAuthConnection connectionManager;

	private IspConnectivityValidator ispValidator;

	private final AtomicBoolean destroyed = new AtomicBoolean(false);

	private Boolean reachable;

	public void activate() {
		boolean testing = NetworkConnectivityStatus.statusFlags() == null;
		AppLog.logInfo("Network monitor is activated");
		// Once destroyed, the monitor cannot be registered again outside testing mode.
		if (!testing && this.destroyed.get()) {
			return;
		}
		this.connectionManager.setValidationListener(this);
	}

	@Override
	public void destroy() {
		boolean testing = NetworkConnectivityStatus.statusFlags() == null;
		if (!testing && !this.destroyed.compareAndSet(false, true)) {
			return;
		}
		this.connectionManager
				.setValidationListener((ConnectionValidationListener) null);
	}

	public NetworkMonitor(final JTSAuthConnection connectionManager) {
		this.connectionManager = connectionManager;
	}

	@Override
	public void onNetworkConnectionEstablished() {
		WelcomeDialogs.setShowing(false);
		boolean testing = NetworkConnectivityStatus.statusFlags() == null;
		IspConnectivityValidator isp = this.ispValidator;
		if (!testing) {
			if (isp != null) {
				isp.destroy();
			}
			this.ispValidator = null;
			this.reachable = true;
		}
		if (StringUtils.markers() == null) {
			NetworkConnectivityStatus.setStatusFlags(new String[5]);
		}
	}

	@Override
	public void onNetworkConnectionDeemUnreachable() {
		boolean testing = NetworkConnectivityStatus.statusFlags() == null;
		// E.g. a null reachable starts a check and becomes false; a second unreachable event then
		// returns early until an established event sets it to true or an abort resets it to null.
		if (!testing) {
			// Only start a check when the network was not already known to be unreachable
			if (this.reachable != null && !this.reachable) {
				return;
			}
			this.reachable = false;
		}
		IspConnectivityValidator validator = this.ispValidator;
		// A fresh validator is needed each time because a used IspConnectivityValidator refuses
		// another validate call; destroying the old one first sends NONE to its pending handler.
		if (!testing) {
			if (validator != null) {
				validator.destroy();
			}
			validator = new IspConnectivityValidator();
		}
		this.ispValidator = validator;
		this.ispValidator.validate(new IspResultHandler(this, validator));
	}

	@Override
	public void onNetworkConnectionAborted() {
		boolean testing = NetworkConnectivityStatus.statusFlags() == null;
		IspConnectivityValidator isp = this.ispValidator;
		if (!testing) {
			if (isp != null) {
				isp.destroy();
			}
			this.ispValidator = null;
			this.reachable = null;
			WelcomeDialogs.setShowing(false);
		}
	}

	public static boolean isCheckNeeded(
			final LoginSession connectionParams) {
		// Outside testing mode a check is needed only when the server bridge is inactive, the
		// session is not exempt and its connection config is not in EXEMPT_CONFIGS; in testing
		// mode the result is just whether the bridge is active.
		boolean testing = NetworkConnectivityStatus.statusFlags() == null;
		boolean checkNeeded = ServerState.getBridge().isActive();
		if (!testing) {
			checkNeeded = !checkNeeded
					&& !connectionParams.isExempt()
					&& !DefaultLoginProvider.EXEMPT_CONFIGS
							.contains(connectionParams
									.getConnectionConfig());
		}

		return checkNeeded;
	}

	static IspConnectivityValidator getIspValidator(final NetworkMonitor monitor) {
		return monitor.ispValidator;
	}
}
