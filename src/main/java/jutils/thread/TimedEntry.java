/*
 * Holds a fixed key and value and a timestamp that is set to the current time when the entry is
 * built, which EntryAgeComparator reads to order entries by age.
 */
package jutils.thread;

import obtator.jutils.StringUtils;

/**
 * Timestamped key and value.
 *
 * @see jutils.thread.TimedCache
 */
public class TimedEntry<K extends Comparable, V> implements CacheEntry {

    private final K key;
    @Override
    public K getKey() {
        return this.key;
    }
    private long timestamp;

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Empty, so when TimedCache's trim calls refresh the timestamp stays unchanged.
     */
    @Override
    public void refresh()
    {
    }

    public V getValue() {
        return this.value;
    }

    /**
     * Changing the timestamp moves the entry in the age order, so it changes which entries trim
     * removes first.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    private final V value;

    public TimedEntry(K key, V value) {
        super();
        String context = TimedCache.getContext();
        this.key = key;
        this.value = value;
        timestamp = System.currentTimeMillis();
        if (context == null)
            StringUtils.setHolders(new StringUtils[1]);
    }
}
