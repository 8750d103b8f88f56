package obtator.jutils;

import java.net.Proxy;
import java.util.Comparator;

class ProxyBackoff {

    /**
     * Delays double from 2 s up to 256 s, then cap at 300 s.
     */
    private static final long[] DELAYS_MS = {
            2000,
            4000,
            8000,
            16000,
            32000,
            64000,
            128000,
            256000,
            300000
    };

    /**
     * Milliseconds added to the current delay by {@link #isInGrace()}.
     */
    private static final long GRACE_MS = 30000;

    /**
     * Orders backoffs whose delay has not elapsed first, then newest first.
     */
    private static final Comparator<ProxyBackoff> ORDER =
                                    new ProxyBackoffComparator();

    private final int attempt;
    private final Proxy proxy;
    private final long createdAt;

    /**
     * Creates a new initial backoff delay for the given proxy.
     */
    public ProxyBackoff(final Proxy p) {
        proxy = p;
        attempt = 0;
        createdAt = System.currentTimeMillis();
    }

    private ProxyBackoff(final Proxy p, final int attempt) {
        proxy = p;
        createdAt = System.currentTimeMillis();
        this.attempt = attempt;
    }

    public Proxy getProxy() {
        return proxy;
    }

    /**
     * Creates a backoff starting now for the next attempt, with the next
     * delay, or the last one once all delays are used.
     */
    public ProxyBackoff nextBackoff() {
        // At the last index the attempt stays there, so every later backoff uses 300000 ms.
        final int nextAttempt = attempt == (DELAYS_MS.length - 1)
                ? attempt
                : attempt + 1;

        return new ProxyBackoff(proxy, nextAttempt);
    }

    /**
     * Returns whether the delay of the current attempt has elapsed.
     */
    boolean isWaiting() {
        // True once the elapsed time exceeds the delay; equal to the delay still counts as not
        // elapsed.
        return (System.currentTimeMillis() - createdAt) > DELAYS_MS[attempt];
    }

    /**
     * Returns whether the delay of the current attempt and the grace
     * period after it have elapsed.
     */
    boolean isInGrace() {
        // For attempt 0 this means more than 2000 + 30000 = 32000 ms since creation.
        return (System.currentTimeMillis() - createdAt)
                > DELAYS_MS[attempt] + GRACE_MS;
    }

    /**
     * Gets the ordering of backoffs.
     */
    static Comparator getOrder() {
        return ORDER;
    }

    static long getCreatedAt(final ProxyBackoff o) {
        return o.createdAt;
    }
}
