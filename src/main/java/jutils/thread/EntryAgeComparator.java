/*
 * Orders cache entries oldest first by timestamp; when TimedCache's static context is not null,
 * entries with equal timestamps are then ordered by key.
 */
package jutils.thread;

import java.util.Comparator;

/**
 * Compare 2 entries by their ages with optional key comparison
 */
final class EntryAgeComparator implements Comparator<CacheEntry>
{
	
    @Override
    public int compare(
            final CacheEntry e1,
            final CacheEntry e2)
    {
        String context = TimedCache.getContext();
        long t1 = e1.getTimestamp();
        long t2 = e2.getTimestamp();
        // Comparing directly avoids the overflow that casting the difference of two longs to int
        // could cause.
        int result = t1 < t2 ? -1 : t1 == t2 ? 0 : 1;
        if (context != null)
        {
            if (result < 0) return -1;
            if (result > 0) return 1;
            result = e1.getKey().compareTo(e2.getKey());
        }
        return result;
    }

}
