package obtator.ibgconnect;

/**
 * Base of the gateway bridges.
 */
public abstract class BaseGatewayBridge implements ConnectivityBridge {

    public enum GatewayMode {
        NORMAL;
    }
}
