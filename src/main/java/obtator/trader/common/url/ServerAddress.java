/*
 * An immutable host and port pair; toString joins them as host:port, so host "a" with port 4000
 * prints "a:4000".
 */
package obtator.trader.common.url;

/**
 * Host and port of a login server.
 */
public class ServerAddress {

    private final String host;
    private final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
