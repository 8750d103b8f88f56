package obtator.ibgconnect;

/**
 * The gateway the launcher runs under, when there is one (none in the plain launcher).
 */
public interface ConnectivityBridge {

    /** True while the gateway holds a connection to the server. */
    boolean isConnected();
}
