package obtator.jconnection.validate;

import obtator.jconnection.Endpoint;

/**
 * What the heartbeat monitor reads from and tells the connection it watches.
 */
public interface ConnectionValidationCallback {

	/** Milliseconds since data last arrived on the session. */
	long getElapsedMillis();

	void resetCounters();

	int getSessionId();

	Endpoint getEndPoint();

	/** True while a test request is out and unanswered. */
	boolean isTestRequestDue();

	void onTestRequestSent();
}
