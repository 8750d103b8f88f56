/*
 * Keeps a static, optional ConnectivityBridge and an integer mode code; a connection counts as
 * present only when a bridge is set and reports itself connected.
 */
package obtator.ibgconnect;

public class ConnectivityChecker {
    public static ConnectivityBridge bridge = null;

    private static int modeCode; // init by class static init block

    static {
        setModeCode(94);
    }
    
    public static boolean hasBridge() {
        return bridge != null;
    }

    public static boolean isBridgeAbsent() {
        return bridge == null;
    }

    /** True when a gateway bridge is there and connected. */
    public static boolean isConnectionPresent() {
        return bridge != null && bridge.isConnected();
    }

    protected ConnectivityChecker() { }

    public static void setModeCode(int modeNumber) {
        modeCode = modeNumber;
    }

    public static int getModeCode() {
        return modeCode;
    }

    /**
     * Mode code 0 gives 29 and any other code gives 0, so after the static block sets 94 this
     * returns 0.
     */
    public static int getStatusCode() {
        return getModeCode() == 0
            ? 29
            : 0;
    }
}
