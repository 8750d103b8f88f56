package obtator.jauthentication;

/**
 * Whether the connection-lost notice has been shown since the last read-only to read-write switch.
 */
public final class ConnectionNotices {
    private static volatile boolean shown;

    private ConnectionNotices() {
    }

    public static void clear() {
        shown = false;
    }

    public static void setShown(boolean shown) {
        ConnectionNotices.shown = shown;
    }

    public static boolean isShown() {
        return shown;
    }
}
