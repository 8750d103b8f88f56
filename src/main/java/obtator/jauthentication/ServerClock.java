package obtator.jauthentication;

/**
 * The clock login timings are taken with.
 */
public final class ServerClock {
    private ServerClock() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
