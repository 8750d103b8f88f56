/*
 * Holds one cache key's last-seen time in millis and whether its report was suppressed; only the
 * constructor sets the fields.
 */
package obtator.jutils.thread;

final class CacheEntry {
    private long timestamp;
    private boolean suppressed;

    public static void initialize() {}
    public long getTimestamp() { return timestamp; }
    public boolean getSuppressed() { return suppressed; }

    public CacheEntry(long timeStamp, boolean suppressed) {
        this.timestamp = timeStamp;
        this.suppressed = suppressed;        
    }

}
