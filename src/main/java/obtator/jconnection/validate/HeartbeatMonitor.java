package obtator.jconnection.validate;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jconnection.ConnectionCallbacks;
import obtator.jconnection.DisconnectDetails;
import obtator.jconnection.DisconnectReason;
import obtator.jutils.StringUtils;

/**
 * Checks connection's heartbeat and keeps track of 
 * various times to know whether to send or not ping.
 * When pending response times out, - next in line is a test 
 * request which demands a heartbeat.
 */
public class HeartbeatMonitor {
    private static final Logger logger = LogManager.getLogger();
    
    /**
     * Also the fallback when pingInterval is invalid or not positive.
     */
    public static final int MIN_INTERVAL_MILLIS = 1000;
    
    /**
     * Elapsed time after which a test request is sent.
     */
    private static final int WARN_TIMEOUT_MILLIS = 15000;
    /**
     * Elapsed time after which the connection is reset.
     */
    private static final int RESET_TIMEOUT_MILLIS = 35000;

    /**
     * Duration after which long time mode is reset.
     */
    private static final int LONG_TIME_LIMIT_MILLIS = 1 * 60 * 1000;

    private static final int HEARTBEAT_TIMEOUT_MILLIS = 10000;

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Starts at Long.MAX_VALUE so the elapsed-time test in checkHeartbeat stays negative, and
     * nothing is sent until recordHeartbeat stamps a real time.
     */
    private volatile long lastHeartbeatSent = Long.MAX_VALUE;
    
    private volatile long longTimeModeSince;
    private long lastReceivedTime;

    /**
     * Stamps the send time. On a timeout it also enters long time mode at that same instant.
     */
    public void recordHeartbeat(boolean timedout) {
        long when = currentTimeMillis();
        lastHeartbeatSent = when;
        if (!timedout) {
            return;
        }
        when = lastHeartbeatSent;
        longTimeModeSince = when;
    }

    public void checkHeartbeat(final int endPoint, 
            final ConnectionValidationCallback validationResponder, 
            ConnectionCallbacks connectionCallbacks, 
            int pingInterval) {

        // While long time mode is set, every check is skipped. The call that clears the mode still
        // returns true, so checks resume on the next call.
        if (isLongTimeMode(LONG_TIME_LIMIT_MILLIS)) {
            return;
        }

        // The previous reading is kept so the gap between two calls can be measured.
        long previousReceivedTime = lastReceivedTime;
        lastReceivedTime = validationResponder.getElapsedMillis();
        if (!StringUtils.isValid(pingInterval) || pingInterval <= 0) {
            pingInterval = MIN_INTERVAL_MILLIS;
        }
        // Zero means no earlier reading, so the first call never counts as a long delay.
        if (previousReceivedTime != 0) {
            // do check for long delay heartbeat
            long delay = (lastReceivedTime - previousReceivedTime);
            // With the 1000 ms fallback, a gap over 10000 ms resets the counters and skips this
            // round.
            if (delay > 10 * pingInterval) {
                logger.info("Ping suspects long time of no-receiving {}, resetting counters.", 
                        (lastReceivedTime - previousReceivedTime));
                validationResponder.resetCounters();
                return;
            }
        }

        // it is time to reset any open connection
        long dt = validationResponder.getElapsedMillis();
        // Past 35000 ms, a disconnect is handed to the callbacks and nothing more is sent this
        // round.
        if (dt > RESET_TIMEOUT_MILLIS) {            
            logger.warn("It's time to reset the connection.");
            connectionCallbacks.setHandler(
            		new DisconnectDetails(validationResponder.getSessionId(), validationResponder.getEndPoint(), 
                            DisconnectReason.NO_PING_RESPONSE, "timeout"));
            return;
        }
        
        // Sends once at least 10000 ms have passed since the last recordHeartbeat.
        if (lastHeartbeatSent > 0 && currentTimeMillis() - lastHeartbeatSent >= HEARTBEAT_TIMEOUT_MILLIS) {
            try {
                // 48 is the heartbeat message type '0'
                String sent = connectionCallbacks.readText(48);
                logger.debug("Heartbeat: sent heartbeat request at local:" +
                        currentTimeMillis() + " " + sent);
            } catch (IOException e) {
                logger.error("Error while sending heartbeat - " + e);
                connectionCallbacks.setHandler(
                		new DisconnectDetails(validationResponder.getSessionId(), validationResponder.getEndPoint(), 
                                DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET, e));
            }
        } else if (validationResponder.getElapsedMillis() >= HEARTBEAT_TIMEOUT_MILLIS + 1000) {
            logger.error("Warning: not received heartbeat response at " +
                    currentTimeMillis() + " elapsed:" +
                    validationResponder.getElapsedMillis());
        }

        // A test request is only considered between 15000 ms and the 35000 ms reset.
        if (validationResponder.getElapsedMillis() < WARN_TIMEOUT_MILLIS) {
            return;
        }

        if (validationResponder.isTestRequestDue()) {
            return;
        }
        try {
            logger.warn("Warning: sending test request at local:" + currentTimeMillis());
            // 49 is the test request message type '1'
            String sent = connectionCallbacks.readText(49);
            // A null result leaves the responder unmarked, so the next call tries again.
            if (sent != null) {
                logger.debug("Test request sent:" + sent);
                validationResponder.onTestRequestSent();
            }
        } catch (IOException e) {
            logger.error("Error while pinging - " + e);
            connectionCallbacks.setHandler(
            		new DisconnectDetails(validationResponder.getSessionId(), validationResponder.getEndPoint(), 
                            DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET, e));
        }
    }

    /**
     * The time must come from currentTimeMillis, since isLongTimeMode subtracts it from that
     * clock. A value of zero or less leaves the mode off.
     */
    public void enterLongTimeMode(long longTimeSetMS) {
        logger.info("Entered long time mode at:" + longTimeSetMS);
        this.longTimeModeSince = longTimeSetMS;
    }

    /**
     * Clears long time mode when the session reaches PRELOGON.
     */
    public void clearLongTimeMode() {
        logger.info("Clear long time mode on PRELOGON");
        longTimeModeSince = 0;
    }

    /**
     * Returns true while long time mode is set; once the limit has passed
     * the mode is cleared for subsequent calls.
     */
    private boolean isLongTimeMode(long timeLimitMS) {
        boolean longTimeMode = false;
        if (longTimeModeSince > 0) {
            longTimeMode = true;
            long dt = (currentTimeMillis() - longTimeModeSince);
            // Set at t, a call at t+60001 clears the mode but still reports it as active.
            if (dt > timeLimitMS) {
                logger.info("Resetting long time mode");
                longTimeModeSince = 0;
            }
        }
        return longTimeMode;
    }

}
