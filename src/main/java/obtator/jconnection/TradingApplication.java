package obtator.jconnection;

import obtator.jclient.login.LoginConfig;

/**
 * The main application, created by the jconnection.FixLogonHandlerFactory in the downloaded jars
 * once the login is authenticated.
 */
public interface TradingApplication {

	/**
	 * Starts the application on the authenticated session; false when it did not start.
	 */
	boolean start(int sessionId, JTSAuthConnection connection, LoginConfig loginInfo);

	/** The longest time a connect may take has changed. */
	void onTimeoutChanged(int newMaxConnectTimeMs);
}
