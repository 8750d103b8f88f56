/*
 * Computes how long to wait before the next connection attempt from a fixed base delay, a growing
 * backoff step and a random jitter range, then scales that wait by how far the chosen endpoint
 * lies from the first preferred one. Callers record connect and disconnect moments with
 * markConnected and markDisconnected, ask computeNextDelay before each attempt, and call reset to
 * return backoff, range, socket timeout and attempt bookkeeping to their starting values. All
 * state is mutable instance fields with no synchronization. When Endpoint.getGuard() returns null,
 * most branches take a separate path and computeNextDelay returns only 0 or 1.
 */
package obtator.jconnection;

import java.util.List;
import java.util.Random;

import obtator.jutils.AppLog;
import obtator.jutils.OffsetCalendar;

public class ReconnectDelayCalculator {
    private static final String logPrefix = "CONN CALC: ";

    /** Upper bound for a reconnect delay in milliseconds */
    public static final int MAX_DELAY_MS = 82_000;
    private static final int MAX_TIMEOUT_MS = 30_000;
    private static final int TIMEOUT_STEP_MS = 10_000;
    private static final int MIN_TIMEOUT_MS = 20_000;
    private static final int INITIAL_TIMEOUT_MS = 10_000;
    static final int BASE_DELAY_MS = 2000;

    private final int maxRange;
    private final int initialRange;
    private final int rangeStep;
    private final int[] backoffSteps;
    private final OffsetCalendar calendar = new OffsetCalendar(); // used only for logging
    private final Random random = new Random(System.currentTimeMillis());

    /**
     * Holds the last connection time, and after computeNextDelay the planned time of the next
     * attempt; 0 means not yet known.
     */
    private long lastConnectionTime;
    private int socketTimeout = INITIAL_TIMEOUT_MS;
    private int backoffIndex;
    private int range;
    private boolean timeoutIncreased;

    /**
     * Index passed to the previous computeNextDelay call, -1 after construction or reset.
     */
    private int lastAttemptIndex = -1;
    /**
     * Set once the first cold-start attempt has gone out with no delay, so later cold starts wait
     * for remainingDelay instead.
     */
    private boolean attemptBlocked;
    private long lastDisconnectTime;

    long getLastConnectionTime() {
        return lastConnectionTime;
    }

    long getLastDisconnectTime() {
        return lastDisconnectTime;
    }

    int getSocketTimeout() {
        // Never reports less than MIN_TIMEOUT_MS, although the field starts lower: the initial
        // 10000 is reported as 20000.
        return Math.max(socketTimeout, MIN_TIMEOUT_MS);
    }

    public ReconnectDelayCalculator() {
        // Backoff added to the base delay, chosen by backoffIndex; the index stops at the last
        // entry, so the step never exceeds 60000 ms.
        backoffSteps = new int[]{0, 5000, 15000, 30000, 50000, 60000};
        initialRange = 5000;
        maxRange = 20000;
        rangeStep = 5000;

        range = initialRange;
    }

    void markConnected() {
        lastConnectionTime = now();
        calendar.setTimeInMillis(lastConnectionTime);
        log("Last connection set as now:" + calendar.toTimeString());
    }

    void markDisconnected() {
        lastDisconnectTime = now();
        calendar.setTimeInMillis(lastDisconnectTime);
        log("Last disconnect time set as now:" + calendar.toTimeString());
    }

    /**
    Resets any global state associated with prior connection attempt failures.
    */
    void reset() {
        // lastDisconnectTime is left as it is here; only clearDisconnectTime resets it.
        lastConnectionTime = 0;
        socketTimeout = INITIAL_TIMEOUT_MS;
        backoffIndex = 0;
        range = initialRange;
        timeoutIncreased = false;

        attemptBlocked = false;
        lastAttemptIndex = -1;

        log("Last connection attempt time is cleared!");
    }

    public void clearDisconnectTime() {
        lastDisconnectTime = 0;
    }

    public int computeNextDelay(List<Endpoint> chosenEndpoints, List<Endpoint> successfulConnEndpoints, int successfulConnIndex) {
        return computeNextDelay(chosenEndpoints, successfulConnEndpoints, successfulConnIndex, false);
    }

    /**
     * @return the delay (in ms) before attempting the next connection.
     */
    public int computeNextDelay(List<Endpoint> chosenEndpoints, List<Endpoint> successfulConnEndpoints, int successfulConnIndex, boolean onColdStart) {
        int delay;
        // Without a guard this value only reaches the log, since the method then returns the
        // usedFirst flag instead.
        if (Endpoint.getGuard() == null) {
            delay = onColdStart ? 1 : 0;
        } else if (onColdStart) {
            if (attemptBlocked) {
                delay = remainingDelay();
            } else {
                // the first cold-start attempt goes out immediately
                attemptBlocked = true;
                return 0;
            }
        } else {
            delay = remainingDelay();
        }

        // Once a call uses a smaller index than the previous one (for example 2 and then 0),
        // timeoutIncreased stays true until reset and lets computeDelayFactor search backward from
        // the list end.
        timeoutIncreased = timeoutIncreased || (Endpoint.getGuard() != null && successfulConnIndex < lastAttemptIndex);
        lastAttemptIndex = successfulConnIndex;

        // successfulConnIndex must be a valid index into successfulConnEndpoints and
        // chosenEndpoints must not be empty, or List.get throws.
        Endpoint selectedEndpoint = successfulConnEndpoints.get(successfulConnIndex);
        String adjusted = "";
        Endpoint firstEndpoint = chosenEndpoints.get(0);
        boolean usedFirst = ContractMatcher.sameEndpoint(selectedEndpoint, firstEndpoint);

        // Example: a remaining delay of 12000 ms with a distance of 3 gives factor 1/3 and a delay
        // of 4000 ms; a zero delay is not scaled.
        if (Endpoint.getGuard() != null && delay != 0) {
            double delayFactor = computeDelayFactor(successfulConnEndpoints, successfulConnIndex, firstEndpoint, timeoutIncreased);
            delay = (int)(delay * delayFactor);
            adjusted = " delayFactor:" + delayFactor;
        }

        String lastConnTime;
        if (Endpoint.getGuard()!=null && lastConnectionTime == 0) {
            lastConnTime = "LastAttempt:UNKNOWN";
        } else {
            calendar.setTimeInMillis(lastConnectionTime);
            lastConnTime = "LastAttempt:" + calendar.toTimeString();
            if (Endpoint.getGuard() == null) {
                lastConnTime = "LastAttempt:UNKNOWN";
            }
        }

        // Storing the planned attempt time here makes the next remainingDelay count elapsed time
        // from that moment, so a call made before it is reached sees a negative elapsed time and a
        // longer wait.
        lastConnectionTime = now() + delay;

        calendar.setTimeInMillis(lastConnectionTime);
        StringBuilder sb = new StringBuilder(selectedEndpoint.toString());
        sb.append(" next attempt: ").append(calendar.toTimeString()).append(" delay:").append(delay).append("ms; ")
                .append(lastConnTime).append(" socketTimeout:").append(socketTimeout / 1000).append("sec; ")
                .append(" base=").append(backoffSteps[backoffIndex]).append(" range=").append(range).append(adjusted);
        log(sb.toString());

        if (Endpoint.getGuard() == null) {
            return usedFirst ? 1 : 0;
        }
        // Only attempts on the first chosen endpoint advance backoff and range, and only after
        // this delay is fixed, so the growth affects the following call.
        if (usedFirst) {
            increaseTimeout();
        }

        return delay;
    }

    private void increaseTimeout() {
        // Each call adds 5000 to the range up to 20000 and moves one backoff step: range 5000 with
        // step 0 becomes range 10000 with step 5000, and both stop at their caps.
        range = Math.min(range + rangeStep, maxRange);
        backoffIndex = Math.min(backoffIndex + 1, backoffSteps.length - 1);
        log("Timeout increased base=" + backoffSteps[backoffIndex] + " range=" + range);
    }

    private int remainingDelay() {
        final long now = now();
        if (Endpoint.getGuard() == null) {
            return Math.min(MAX_DELAY_MS, computeWaitTime(true) - (int) lastConnectionTime);
        }
        // The first call after construction or reset starts the clock and asks for no wait.
        if (lastConnectionTime == 0) {
            lastConnectionTime = now;
            return 0;
        }
        // Raises the socket timeout by 10000 but keeps it between 20000 and 30000: 10000 becomes
        // 20000, then 30000, and then stays there.
        socketTimeout = Math.min(MAX_TIMEOUT_MS, Math.max(socketTimeout + TIMEOUT_STEP_MS, MIN_TIMEOUT_MS));
        // Example: a fresh jittered wait of 9000 ms with 4000 ms elapsed leaves 5000 ms; a
        // negative result becomes 0, and anything above MAX_DELAY_MS is capped.
        int d = computeWaitTime(true) - (int)(now - lastConnectionTime);

        return d >= 0 ? Math.min(MAX_DELAY_MS, d) : 0;
    }

    /**
     * Base delay plus the current backoff step plus the range (or a random value
     * below it when jittered), capped at MAX_DELAY_MS.
     */
    int computeWaitTime(boolean jittered) {
        // The range starts at 5000 and only grows, so nextInt gets a positive bound; with base
        // 2000, step 5000 and range 10000, a jittered wait falls in 7000 to 16999 ms and an
        // unjittered one is 17000 ms.
        int range = jittered && (Endpoint.getGuard() == null || this.range > 0) ? this.random.nextInt(this.range) : this.range;
        return Math.min(BASE_DELAY_MS + backoffSteps[backoffIndex] + range, MAX_DELAY_MS);
    }

    /**
     * Returns 1 divided by the number of entries stepped over while looking for target,
     * so the factor shrinks the further the match lies from index.
     */
    static double computeDelayFactor(List<Endpoint> sortedEndpoints, int index, Endpoint target, boolean timeoutIncreased) {
        if (Endpoint.getGuard() == null) {
            return 1.0;
        }
        // Example: list [A,B,C], index 1, target A: the forward pass counts B and C (2), the wrap
        // counts A (3) and stops, the backward pass finds A at once, so the factor is 1/3.
        int distance = 0;

        boolean locatedMatch = false;
        // forward from index to the end of the list
        for (int j = index; !locatedMatch && j < sortedEndpoints.size(); j++) {
            distance++;
            if (target.equals(sortedEndpoints.get(j))) {
                locatedMatch = true;
            }
        }

        // not found: wrap around and search from the start
        for (int j = 0; !locatedMatch && j < sortedEndpoints.size(); j++) {
            distance++;
            if (target.equals(sortedEndpoints.get(j))) {
                locatedMatch = true;
            }
        }

        // The backward search runs whatever the forward result was, and each non-matching entry it
        // passes adds to the same distance.
        locatedMatch = false;
        // backward from just before index, counting the entries that do not match
        for (int j = index - 1; !locatedMatch && j >= 0; j--) {
            if (target.equals(sortedEndpoints.get(j))) {
                locatedMatch = true;
            } else {
                distance++;
            }
        }

        if (!locatedMatch && timeoutIncreased) {
            // continue backward from the end of the list
            for (int j = sortedEndpoints.size() - 1; !locatedMatch && j >= 0; j--) {
                if (target.equals(sortedEndpoints.get(j))) {
                    locatedMatch = true;
                } else {
                    distance++;
                }
            }
        }

        // An empty list leaves distance 0, clamped to 1 so the factor is 1.0 rather than a
        // division by zero.
        return 1.0 / Math.max(1, distance);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static void log(String msg) {
        AppLog.logInfo(logPrefix + msg);
    }
}
