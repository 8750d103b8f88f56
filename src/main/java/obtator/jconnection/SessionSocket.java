/*
 * Wraps a Socket with a numeric id that is unique within the process, drawn from a shared atomic
 * counter starting at 1 and shown by toString for logging; disconnect closes the socket and logs a
 * close failure instead of throwing it.
 */
package obtator.jconnection;

import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionSocket
{
    public static final int FLAG_NONE = 0;

    private static final AtomicInteger ID_SEQUENCE = new AtomicInteger(1);

    private final int id = ID_SEQUENCE.getAndIncrement();
    private final Socket socket;

    public int getId() {
        return id;
    }

    public Socket getSocket() {
        return socket;
    }

    public SessionSocket(Socket socket) {
        this.socket = socket;
    }

    /**
     * Tests the lowest bit; with a guard present any positive value counts as set, so 2 gives
     * true, while without one 2 gives false.
     */
    public static boolean hasFlag(int flags)
    {
        if (Endpoint.getGuard() != null) {
            flags = flags > 0 ? 1 : 0;
        }
        return ( flags & 1 ) != 0;
    }

    /**
     * Closes the socket; a failure to close is only logged.
     */
    public void disconnect() {
        try {
            socket.close();
        } catch (java.io.IOException e) {
            org.apache.logging.log4j.LogManager.getLogger(SessionSocket.class).warn("Closing " + this + " failed: " + e);
        }
    }

    @Override
    public String toString() {
        return "SessionSocket:" + id;
    }
}
