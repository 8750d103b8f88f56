/*
 * Runs a connectivity check that reports a status to the given handler; destroy tears it down.
 */
package obtator.jconnection.validate;

import obtator.trader.common.Disposable;

public interface ConnectivityValidator extends Disposable {

	void validate(final INetworkConnectivityAcceptor handler);

	@Override
	void destroy();
}
