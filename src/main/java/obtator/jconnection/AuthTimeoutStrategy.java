package obtator.jconnection;

/**
 * How the authentication time-out is counted: from the start of the authentication, or from each
 * request that waits for a response.
 */
public enum AuthTimeoutStrategy {
	AUTH_TIMEOUT,
	RESPONSE_TIMEOUT
}
