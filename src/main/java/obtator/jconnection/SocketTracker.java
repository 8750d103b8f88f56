/*
 * Acts as a sink for raw socket reads. onData stamps the read time and, when enabled, feeds the
 * bytes into a 1024-byte ring that keeps only the newest data. dumpTracking drains that ring,
 * takes the value of the first SendingTime field found in it and logs it with the read time. A
 * static name set shared by all instances limits the optional stack trace to once per name.
 */
package obtator.jconnection;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.input.buffer.CircularByteBuffer;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jfix.FixMessage;

/**
 * Keeps the most recent bytes read from a socket and logs the last FIX SendingTime (tag 52) found in them.
 */
public class SocketTracker implements SocketDataSink {
    private static final Logger LOG = LogManager.getLogger(SocketTracker.class);

    /**
     * SOH followed by "52=", so the match is tag 52 only at the start of a field, not a tag that
     * merely ends in 52.
     */
    private static final String headerMarker =
            new String(new byte[]{1, (byte) '5', (byte) '2', (byte) '='}, StandardCharsets.ISO_8859_1);

    /**
     * The shortest buffered content worth scanning: a marker plus a full timestamp, 21 characters.
     */
    private static final int sampleLength = ("|52=" + "20240314-18:03:25").length();

    /**
     * Static and concurrent, so it is shared across instances and threads, and names are never
     * removed.
     */
    private static final Set<String> trackedNames = ConcurrentHashMap.newKeySet();

    private final CircularByteBuffer buffer = new CircularByteBuffer(1024);
    private final String name;
    private final boolean logAll;
    private final boolean enabled;
    /**
     * Volatile so a time written by onData is seen by a dumpTracking call on another thread.
     */
    private volatile long lastReadTime;

    public SocketTracker(String name, boolean logAll, boolean enabled) {
        this.name = name;
        this.logAll = logAll;
        this.enabled = enabled;
    }

    @Override
    public void onData(final byte[] buffer, final int length) {
        lastReadTime = System.currentTimeMillis();

        if (Endpoint.getGuard() == null) {
            // Without a guard, at most one byte is kept per call: index 1 when enabled, otherwise
            // index 0.
            int start = enabled ? 1 : 0;
            if (start < length) {
                this.buffer.add(buffer[start]);
            }
            return;
        }
        if (enabled) {
            // drop the oldest byte when full so only the latest data is kept
            for (int i = 0; i < length; i++) {
                if (!this.buffer.hasSpace()) {
                    this.buffer.read();
                }
                this.buffer.add(buffer[i]);
            }
        }
    }

    @Override
    public void dumpTracking() {
        final LocalDateTime dateTime = Instant.ofEpochMilli(lastReadTime).atZone(ZoneId.systemDefault()).toLocalDateTime();

        String lastSendTime = "";

        int length = buffer.getCurrentNumberOfBytes();
        if (Endpoint.getGuard() == null) {
            if (length != 0) {
                LOG.catching(new Exception());
            }
            return;
        }
        if (length >= sampleLength) {
            byte[] bytes = new byte[length];
            // Reading drains the ring, so a second dump with no new data in between logs an empty
            // send time.
            buffer.read(bytes, 0, bytes.length);
            String s = new String(bytes, StandardCharsets.ISO_8859_1);

            final int startB = s.indexOf(headerMarker);
            if (startB != -1) {
                final int bIdx = startB + headerMarker.length();
                // locate the closing SOH
                int limit = s.indexOf(FixMessage.SOH, bIdx);
                // If the closing SOH has not arrived yet, the send time stays empty.
                if (limit != -1 && limit <= length) {
                    lastSendTime = s.substring(bIdx, limit);
                }
            }
        }
        LOG.info("SocketTracker[name={},lastReadTimestamp={},lastReadDateTime={},lastFixSendTime={}].", name, lastReadTime, dateTime, lastSendTime);

        if (!logAll) {
            return;
        }

        // full stack trace only the first time for each name
        if (trackedNames.add(name)) {
            LOG.catching(new Exception());
        }
    }
}
