/*
 * Timestamp buffer that records nothing: markers, discards and resets are ignored, and getCurrent
 * always returns null.
 */
package obtator.jconnection;

import java.util.LinkedList;

final class NullTimestampBuffer implements TimestampBuffer {


	@Override
	public LinkedList<NetworkTimestamp> getCurrent() {
		return null;
	}

	@Override
	public void addMarker(final int position) {
	}

	@Override
	public void discardUpTo(final int position) {
	}

	@Override
	public void reset() {

	}
}
