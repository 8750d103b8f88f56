package obtator.jconnection;

import java.util.LinkedList;

/**
 * Records stream positions with their arrival times, so that consumed bytes can be matched to
 * timestamps.
 */
interface TimestampBuffer {

	/**
	 * Get the timestamps taken by the last discardUpTo
	 */
	public LinkedList<NetworkTimestamp> getCurrent();

	void addMarker(final int position);

	void discardUpTo(final int position);

	public void reset();
}
