/*
 * Keeps the duration of the latest login, computed as end minus start, and logs it as milliseconds
 * at info level.
 */
package obtator.jauthentication;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Records how long a login took.
 */
public final class LoginTimer {
    private static final Logger LOG = LogManager.getLogger(LoginTimer.class);
    /**
     * It is -1 until record first runs, and each call overwrites it; an end time before the start
     * time gives a negative duration.
     */
    private static volatile long lastDuration = -1;

    private LoginTimer() {
    }

    public static void record(long startTime, long endTime) {
        lastDuration = endTime - startTime;
        LOG.info("Login took {} ms", lastDuration);
    }
}
