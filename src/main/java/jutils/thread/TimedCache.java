package jutils.thread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import jutils.async.CancellableTask;
import jutils.async.JavaTimer;
import jutils.async.Scheduler;
import obtator.jutils.StringUtils;

/**
 * Map whose entries are trimmed by age once its size exceeds the capacity.
 * A shared scheduler runs the trimming task.
 *
 * @param <K> - key type
 * @param <V> - entry type
 */
public class TimedCache<K,V extends CacheEntry>
{

    private static final Scheduler scheduler = new JavaTimer("TimedMapCompressorLib", true);

    private static final long SWEEP_DELAY_MS = 300000L;
    private static final int DEFAULT_CAPACITY = 100;
    private static final long MIN_AGE_MS = 60000L;
    private static final int DEFAULT_MIN_RETAINED = 200;

    static
    {
        setContext("");
    }

    private static final Comparator<CacheEntry> AGE_COMPARATOR = new EntryAgeComparator();


    private final HashMap<K, V> entries = new HashMap<>();


    private CancellableTask sweeper = new SweepTask(this);
    private boolean sweepScheduled = false;

    private int capacity;
    private int minRetained;

    /**
     * Builds a cache with the default capacity of
     * <code>DEFAULT_CAPACITY</code>.
     */
    public TimedCache()
    {
        this(DEFAULT_CAPACITY, DEFAULT_MIN_RETAINED);
    }


    /**
     * Builds a cache with a set capacity and <code>minRetained</code>.
     *
     * @param capacity current capacity of the map, if it exceeds this value, it
     * is auto-trimmed
     * @param minRetained number of entries kept while they are younger than the minimum age
     */
    public TimedCache(int capacity, int minRetained)
    {
        this.capacity = capacity;
        this.minRetained = minRetained;
    }

    /**
     * Does nothing.
     */
    public static void init()
    {
    }

    /**
     * Cancels the shared scheduler
     */
    public static void shutdown()
    {

        scheduler.cancel();
    }

    /**
     * @return number of entries
     */
    public int size()
    {
        return this.entries.size();
    }

    /**
     * Max elements in the cache
     *
     * @return the capacity
     */
    protected int getCapacity()
    {
        return capacity;
    }

    /**
     * Min guaranteed elements in the cache
     *
     * @return the minRetained
     */
    protected int getMinRetained()
    {
        return minRetained;
    }

    /**
     * Evict beyond-minimum aged entries when above capacity.
     */
    synchronized private void trim()
    {
        String context = getContext();
        if (entries.size() > getCapacity())
        {
            List<CacheEntry> list = new ArrayList<>();
            list.addAll(entries.values());
            Collections.sort(list, AGE_COMPARATOR);
            do
            {
                if (list.size() <= getCapacity()) return;
                CacheEntry oldest = list.get(0);
                if (context != null)
                {
                    if (getMinRetained() >= list.size() && System.currentTimeMillis() - oldest.getTimestamp() <= MIN_AGE_MS)
                        return;
                    entries.values().remove(oldest);
                    list.remove(0);
                }
                oldest.refresh();

            }
            while (context != null);

        }
    }


    synchronized public void put(K key, V value) {
        String context = getContext();
        entries.put(key, value);
        int count = sweepScheduled ? 1 : 0;

        if (context != null)
        {
            if (count != 0)
                return;
            count = entries.size();
        }

        if (count <= getCapacity())
            return;
        scheduler.schedule(sweeper, 100, SWEEP_DELAY_MS);
        sweepScheduled = true;
    }

    synchronized public V get(K key) {
        return entries.get(key);
    }

    synchronized public V getOrCompute(K key, Function<? super K,? extends V> mappingFunction) {
        Objects.requireNonNull(mappingFunction);
        String context = getContext();
        V v = get(key);
        if (context != null && v == null)
        {
            V computed = mappingFunction.apply(key);
            if (computed != null)
            {
                put(key, computed);
                return computed;
            }
        }
        if (StringUtils.getHolder() == null)
            setContext("");
        return v;
    }

    synchronized public List<V> values() {
        return new ArrayList<>(entries.values());
    }

    synchronized public void clear()
    {
        sweeper.cancel();
        sweeper = new SweepTask(this);
        sweepScheduled = false;
        entries.clear();
    }

    static void trimNow(TimedCache tc) {
        tc.trim();
    }

    private static String context;

    public static void setContext(String context) {
        TimedCache.context = context;
    }

    public static String getContext() {
        return context;
    }
}
