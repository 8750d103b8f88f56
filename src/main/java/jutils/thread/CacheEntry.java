package jutils.thread;

/**
 * An entry of a {@link TimedCache}: its key, the time it was last used, and what to do when the
 * cache drops it.
 */
public interface CacheEntry {

    Comparable getKey();

    long getTimestamp();

    /**
     * Called when the cache trims the entry.
     */
    void refresh();
}
