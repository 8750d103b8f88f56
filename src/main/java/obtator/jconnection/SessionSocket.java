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

    public static boolean hasFlag(int flags)
    {
        if (Endpoint.getGuard() != null) {
            flags = flags > 0 ? 1 : 0;
        }
        return ( flags & 1 ) != 0;
    }

    @Override
    public String toString() {
        return "SessionSocket:" + id;
    }
}
