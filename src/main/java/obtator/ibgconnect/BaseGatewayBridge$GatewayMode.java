package obtator.ibgconnect;

/**
 * NORMAL is the only mode; values() always has length one.
 */
public enum BaseGatewayBridge$GatewayMode {
    NORMAL;
}
