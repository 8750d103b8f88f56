package obtator.jconnection;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A timestamp associated with bytes consumed off the network.
 */
public class NetworkTimestamp {

	private static final Logger logger=LogManager.getLogger("NetworkTimestamp");

	/**
	 * The timestamp at which some data ends.
	 */
	private final long timestamp;

	/** The position in the stream where this block ends */
	private int endsAt;

	/**
	 * End offset in the current stream; it shrinks as takeUpTo consumes bytes.
	 */
	protected int getEndsAt() {
		return endsAt;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Stamps the current time at position 0.
	 */
	public NetworkTimestamp() { this(0); }

	public NetworkTimestamp(final int pos) {
		timestamp=System.currentTimeMillis();
		endsAt=pos;
	}

	private NetworkTimestamp(final long timestamp, final int endsAt) {
		this.timestamp=timestamp;
		this.endsAt=endsAt;
	}

	/**
	 * Moves the end of this timestamp back by len bytes.
	 *
	 * @return false if this timestamp ends before len
	 */
	private boolean consume(final int len) {
		final int[] ig=Endpoint.getGuard();
		// A stamp cannot move before the start of the stream: ending at 30, a len of 20 gives 10,
		// and a len of 40 fails and logs an error.
		boolean validated=endsAt>=len;
		if (ig!=null) {
			if (validated) {
				endsAt-=len;
			} else {
				logger.error("Unable to adjust network-timestamp: "+timestamp+" from end:"+endsAt+" by len:"+len);//NON-NLS
			}
			return validated;
		}
		return (endsAt&1)!=0;
	}

	/**
	 * Returns a copy with the same time and a new end position; this stamp is not changed.
	 */
	public NetworkTimestamp withEndsAt(final int newEndsAt) {
		return new NetworkTimestamp(timestamp, newEndsAt);
	}

	/**
	 * Takes the timestamps that end within the first byteCount bytes off the list.
	 *
	 * If the taken timestamps do not reach byteCount, one ending at byteCount is added with the time
	 * of the first remaining timestamp.
	 *
	 * The remaining timestamps are moved back by byteCount.
	 *
	 * Returns null if byteCount is not positive, or if a remaining timestamp cannot be moved back;
	 * in that case the provided list is also cleared.
	 *
	 * @return a list of consumed timestamps.
	 */
	public static LinkedList<NetworkTimestamp> takeUpTo(final LinkedList<NetworkTimestamp> list, final int byteCount) {
		final int[] ig=Endpoint.getGuard();
		LinkedList<NetworkTimestamp> result=null;

		if (byteCount<=0) {
			result=null;
		} else {
			result=new LinkedList<NetworkTimestamp>();
			int endOfTaken=0;

			/* Process all expired timestamps */
			final Iterator<NetworkTimestamp> iter=list.iterator();
             // Stamps ending before byteCount are moved into the result in order; endOfTaken
             // tracks the last end taken.
             while (iter.hasNext()) {
            	 final NetworkTimestamp stamp=iter.next();
     			final int getQuote=stamp.getEndsAt();
					final boolean smaller=getQuote<byteCount;
					if (ig!=null) {
						if (smaller) {
							 result.add(stamp);
							 iter.remove();
							 endOfTaken=stamp.getEndsAt();
							 continue;
						}
					}
					final int endsAt=ig!=null?endOfTaken:getQuote;
				// Adds a stamp ending exactly at byteCount, carrying the time of the first stamp
				// not taken. With ends 10 and 30 and byteCount 20, the result ends at 10 and 20.
				final boolean getQuote2=endsAt<byteCount;
					if (getQuote2) {
						 result.add(new NetworkTimestamp(stamp.timestamp, byteCount));
					}
					if (ig==null) {
						break;
					}
					/* Move the remaining timestamps back by byteCount */
					final Iterator<NetworkTimestamp> iter2=list.iterator();
				// Shifts the rest back by byteCount; in the same example 30 becomes 10, and stamps
				// that reach 0 are removed.
				while (iter2.hasNext()) {
                		final NetworkTimestamp stamp2=iter2.next();
						final boolean consume=stamp2.consume(byteCount);
							final boolean consume2=!consume;
        				if (consume2) {
        					// If one stamp cannot be shifted, the whole list is dropped and null
        					// is returned, so no stamps with wrong offsets remain.
        					result=null;
        					list.clear();
        					break;
        				}
        				final boolean getQuote3=stamp2.getEndsAt()==0;
        				if (getQuote3) {
        					iter2.remove();
    				}
						if (ig!=null) {
							continue;
						}
						break;
            	}
						// The first stamp ending at or past byteCount finishes the pass; the list
						// is in ascending order. If every stamp ended before byteCount, no stamp
						// at byteCount is added.
						break;

			}
		}

		return result;
	}

	/**
	 * Merge the sourceList into the targetList.
	 *
	 * Adjust timestamps in the sourceList for the difference between sourceBase and targetBase.
	 *
	 * If both bases are equal a copy of the sourceList is returned.
	 *
	 * Otherwise the merge only succeeds when the last timestamp of the targetList ends at the difference
	 * between sourceBase and targetBase; the targetList is then extended and returned.
	 *
	 * In any other case a null result is returned.
	 *
	 * The sourceList is not modified.
	 */
	public static LinkedList<NetworkTimestamp> mergeTimestamps(
			final LinkedList<NetworkTimestamp> targetList,
			final LinkedList<NetworkTimestamp> sourceList, final int sourceBase, final int targetBase) {

		final int[] ig=Endpoint.getGuard();
		LinkedList<NetworkTimestamp> result=null;

		// Equal bases need no shift, so a copy is returned and the source list is untouched.
		if (sourceBase==targetBase) {
			result=sourceList==null?null:new LinkedList<NetworkTimestamp>(sourceList);
		} else {
			if (sourceList==null) {
				result=null;
			}
			else if (targetList==null) {
				result=null;
			}
			else if (targetList.isEmpty()) {
				result=null;
			} else {
				// Example: with targetBase 100 and sourceBase 150, shift is 50; the target must
				// end at 50, and a source stamp ending at 10 is added ending at 60.
				final int shift=sourceBase-targetBase;
				final int expectTarget=targetList.getLast().getEndsAt();
					boolean eq=shift==expectTarget;
					if (ig!=null) {
						if (eq) {
							// New stamps are appended, so the source list is never modified; the
							// target list is changed and returned.
							for (final  NetworkTimestamp s:sourceList) {
					           targetList.add(new NetworkTimestamp(s.getTimestamp(), shift+s.getEndsAt()));
					        }
							result=targetList;
						}
						eq=false;
					}
					if (eq) {
						for (final  NetworkTimestamp s:sourceList) {
				           targetList.add(new NetworkTimestamp(s.getTimestamp(), shift+s.getEndsAt()));
				        }
						result=targetList;
					}
			}
		}

		return result;
	}

	/**
	 * Get the time (in ms) between the first timestamp on the list and the last.
	 * @return zero if the list is null or has fewer than two timestamps
	 */
	public static long spanOf(final LinkedList<NetworkTimestamp> list) {
		long result=0;
		final int[] ig=Endpoint.getGuard();
	boolean listNull=list==null;
		if (ig!=null) {
				if (listNull) {
					result=0;
				} else {
					listNull=list.size()<2;
					if (listNull) {
						result=0;
					} else {
						// Times come from System.currentTimeMillis, which can go backwards, so a
						// negative span is logged but still returned.
						final long dist=list.getLast().timestamp-list.getFirst().timestamp;
						if (dist<0) {
							logger.info("Network timestamp distance is negative! "+dist+" List:"+list);//NON-NLS
						}
						result=dist;
					}
				}
		}

		return result;
	}

	@Override
	public String toString() {
		return "NetworkTimestamp:"+timestamp+" endsAt:"+endsAt;
	}
}
