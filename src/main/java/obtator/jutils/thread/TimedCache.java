package obtator.jutils.thread;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obtator.jutils.AppLog;
import obtator.jutils.NamedThread;
import obtator.jutils.Handler;
import obtator.jutils.SLogging;
import obtator.jutils.StringUtils;

/**
 * timed cache periodically removes old entries (default period 6 minutes)
 * also compress repetitive messages
 */
public class TimedCache {

    private static final long defaultExpiry = 6 * 60 * 1000L;
    private static final long fastMillis = 1000;
    private static final long slowMillis = 5000;
    private static final long quickWindow = 300;
    private static final long mediumWindow = 500;
    private static final int maxEntries = 1000;

    /**
     * Daemon timer, so a scheduled cleanup never keeps the JVM alive.
     */
    private static final Timer sharedTimer = new Timer(NamedThread.prefixedName("TimedMapCompressor"),true);

    public static void initialize() {
        CacheEntry.initialize();
    }

    private final Map<String, CacheEntry> entries = Collections.synchronizedMap(new HashMap<>());
    private final long cleanupPeriod;
    private long shortWindow;
    private final long longWindow;
    private final Timer timer;
    private final TimerTask cleanupTask = new CleanupTask(this);
    private boolean cleanupScheduled = false; // default is false

    /**
     * get size of the cache
     * @return number of the messages in the cache
     */
    public int size() {
        return entries.size(); // atomic
    }

    public TimedCache() {
        this(defaultExpiry);
    }

    public TimedCache(long cleanupPeriod) { this(cleanupPeriod, sharedTimer); }

    /**
     * Window lengths depend on AppLog at construction time only; e.g. with logging on, repeats
     * within 300 ms are suppressed for up to 500 ms.
     */
    public TimedCache(long cleanupPeriod, Timer timer) {
        this.cleanupPeriod = cleanupPeriod; //in millis
        if (AppLog.isEnabled()) {
            shortWindow = quickWindow;
            longWindow = mediumWindow;
        } else {
            shortWindow = fastMillis;
            longWindow = slowMillis;
        }
        this.timer = timer;
    }

    public void stop() {
        // Cancels this instance's cleanup; a timer of its own is cancelled too, while the shared
        // timer keeps running for other instances.
        synchronized (this) {
            cleanupScheduled = true;
        }
        cleanupTask.cancel();
        if (timer != sharedTimer) {
            timer.cancel();
        }
    }

    public static void shutdownShared() { sharedTimer.cancel(); }

    private synchronized void evictExpired() {
        // Eviction only runs once the map exceeds maxEntries; below that, entries are kept
        // regardless of age.
        if (entries.size() <= maxEntries) {
            return;
        }
        long now = System.currentTimeMillis();
        Iterator<String> i = entries.keySet().iterator();
        while (i.hasNext()) {
            CacheEntry entry = entries.get(i.next());
            // Entries older than longWindow go; newer ones stay even if the map remains over the
            // limit.
            if (now - entry.getTimestamp() > longWindow) {
                i.remove();
            }
        }
    }

    /**
     * schedules cleanup task on the shared timer (if not already started)
     * @param t exception
     * @return true if this throwable was recently reported
     */
    public synchronized boolean shouldReport(Throwable t) {
        boolean recentlyReported = false;
        StackTraceElement[] trace = t.getStackTrace();
        // Throwables with no usable stack frame all share the empty key and are tracked as one
        // entry.
        String key = "";
        // For this warning type the first frame is skipped so the key points at the caller rather
        // than the warning's own frame.
        if (t instanceof SLogging.Warning && trace.length > 1) {
            key = trace[1].toString();
        } else if (trace.length > 0) {
            key = trace[0].toString();
        }

        long now = System.currentTimeMillis();
        CacheEntry entry = entries.get(key);

        if (entry == null) {
            // The first sighting of a key is never reported as recent and does not schedule
            // cleanup.
            entries.put(key, new CacheEntry(now, false));
        } else {
            // start cleanup only when the size of the map is big
            if (!cleanupScheduled && entries.size() > maxEntries) {
                timer.schedule(cleanupTask, 100, cleanupPeriod);
                cleanupScheduled = true;
            }
            if (entry.getSuppressed()) {
                // A suppressed entry keeps suppressing until longWindow has passed since it was
                // marked, then restarts as unsuppressed.
                if (now - entry.getTimestamp() < longWindow) {
                    recentlyReported = true;
                } else {
                    // remove and add the entry to shift to the end of cache
                    entries.remove(key);
                    entries.put(key, new CacheEntry(now, false));
                }
            } else if (now - entry.getTimestamp() < shortWindow) {
                recentlyReported = true;
                // shift to the end of cache
                entries.remove(key);
                entries.put(key, new CacheEntry(now, true));
            } else {
                // shift to the end of cache
                entries.remove(key);
                entries.put(key, new CacheEntry(now, false));
            }
        }
        if (StringUtils.getContext() == null) { Snoozer.setHandlers(new Handler[1]); }
        return recentlyReported;
    }

    static void runCleanup(TimedCache timedCache) {
        timedCache.evictExpired();
    }
}
