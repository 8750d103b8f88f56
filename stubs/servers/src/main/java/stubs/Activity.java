package stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in servers: what the login stand-in is doing right now (open connections, sessions logged
 * in), read by the bulletin stand-in so its status text tells the truth about this machine.
 */
public final class Activity {

    public static final long STARTED = System.currentTimeMillis();
    public static final AtomicInteger CONNECTIONS = new AtomicInteger();
    public static final AtomicInteger LOGINS = new AtomicInteger();
    public static final AtomicInteger FAILED_LOGINS = new AtomicInteger();
    /** Logged-in users by session id. */
    public static final Map<Integer, String> SESSIONS = new ConcurrentHashMap<>();

    private Activity() {
    }
}
