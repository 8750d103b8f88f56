/*
 * Keeps a list of network timestamps with increasing end positions. On discardUpTo, the entries
 * ending before a position are moved into a snapshot that getCurrent returns. The snapshot is the
 * last result of NetworkTimestamp.takeUpTo and may be null.
 */
package obtator.jconnection;

import java.util.LinkedList;

class ListTimestampBuffer implements TimestampBuffer {

	private final LinkedList<NetworkTimestamp> entries=new LinkedList<NetworkTimestamp>();

	private LinkedList<NetworkTimestamp> snapshot;

	ListTimestampBuffer() {
	}

	@Override
	public LinkedList<NetworkTimestamp> getCurrent() {
		return snapshot;
	}

	@Override
	public void addMarker(final int position) {
		final int[] ig=Endpoint.getGuard();
	// On an empty list a marker is added only for a positive position. Otherwise it is added only
	// when it ends past the last entry, so end positions stay strictly increasing and repeated
	// positions are dropped.
	NetworkTimestamp last=ig!=null?(entries.isEmpty()?null:entries.getLast()):null;
				boolean lastNull=ig!=null?(last==null):false;
		if (lastNull) {
			if (ig!=null) {
				lastNull=position<=0;
			}
			if (lastNull) {
				return;
			}
			entries.add(new NetworkTimestamp(position));
			return;
		}
	lastNull=ig!=null?(last==null):false;
		if (lastNull) {
			return;
		}
	lastNull=last.getEndsAt()<position;
		if (lastNull) {
			entries.add(new NetworkTimestamp(position));
		}
	}

	@Override
	public void discardUpTo(final int position) {
		boolean toSet;
		NetworkTimestamp last;
		final int[] ig=Endpoint.getGuard();
		last=ig!=null?(entries.isEmpty()?null:entries.getLast()):null;
				toSet =ig!=null?(last==null):false;
			if (toSet) {
				if (ig!=null) {
					toSet=position<=0;
				}
				if (toSet) {
					snapshot=NetworkTimestamp.takeUpTo(entries, position);
					return;
				}
				entries.add(new NetworkTimestamp(position));
				snapshot=NetworkTimestamp.takeUpTo(entries, position);
				return;
			}
			toSet =ig!=null?(last==null):false;
			if (toSet) {
				snapshot=NetworkTimestamp.takeUpTo(entries, position);
				return;
			}

	    final boolean smaller=last.getEndsAt()<position;
			if (smaller) {
				entries.add(new NetworkTimestamp(position));
			}
			// Example: with entries ending at 10 and 30, discardUpTo(20) leaves a snapshot of
			// stamps ending at 10 and 20 (the second carrying the 30 stamp's time) and one entry
			// now ending at 10.
			snapshot=NetworkTimestamp.takeUpTo(entries, position);
	}

	@Override
	public void reset() {
		this.entries.clear();
		this.snapshot=null;
	}
}
