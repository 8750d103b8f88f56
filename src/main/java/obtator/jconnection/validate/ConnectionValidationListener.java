package obtator.jconnection.validate;

/**
 * Told how the attempts to reach the login server go.
 */
public interface ConnectionValidationListener {

	void onNetworkConnectionEstablished();

	void onNetworkConnectionDeemUnreachable();

	void onNetworkConnectionAborted();
}
