package obtator.jconnection.validate;

/**
 * Connectivity status of the network connection.
 */
public enum INetworkConnectivityAcceptor$NetworkConnectivityStatus {
    // status of network connection live
    CONNECTION_LIVE,

    // status of network connection down
    CONNECTION_DOWN,

    NONE;

    // optional array of values, indexed by the ordinal of each status
    private static int[] statusMap;

    static {
        // The map starts null, so getStatusMap returns null until a caller sets one.
        setStatusMap(null);
    }

    /**
     * @param statusMap
     *            the statusMap to set
     */
    public static void setStatusMap(int[] statusMap) {
        // Stores the given array itself with no length check, and null is accepted.
        INetworkConnectivityAcceptor$NetworkConnectivityStatus.statusMap = statusMap;
    }

    /**
     * @return the statusMap
     */
    public static int[] getStatusMap() {
        return statusMap;
    }
}
