package obtator.jutils;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Chooses the endpoint of an {@link HttpRequest} for each attempt: it starts with the last one
 * that answered and moves on to the next backup after a failure.
 */
public class ConnectionSelector {

    private int index = 0;

    public ConnectionSelector() {
    }

    /**
     * Opens a connection to the current endpoint.
     */
    public HttpURLConnection connect(HttpRequest request) throws IOException {
        return request.openConnection(this.index);
    }

    /**
     * Moves to the next endpoint, wrapping around.
     */
    public void next(HttpRequest request) {
        int count = Math.max(1, request.getBackupCount());
        this.index = (this.index + 1) % count;
    }

    public int getIndex() {
        return this.index;
    }
}
