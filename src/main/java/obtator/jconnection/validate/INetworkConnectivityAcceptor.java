package obtator.jconnection.validate;

/**
 * Receives the result of a connectivity check.
 */
public interface INetworkConnectivityAcceptor {

    void onResult(NetworkConnectivityStatus status);

    public enum NetworkConnectivityStatus {
        // status of network connection live
        CONNECTION_LIVE,

        // status of network connection down
        CONNECTION_DOWN,

        NONE;

        // optional array of values, indexed by the ordinal of each status
        private static String[] statusMap;

        static {
            // The flags start set, which is what the normal path needs.
            setStatusFlags(new String[5]);
        }

        /**
         * @param statusMap
         *            the statusMap to set
         */
        public static void setStatusFlags(String[] statusMap) {
            // Stores the given array itself with no length check, and null is accepted.
            NetworkConnectivityStatus.statusMap = statusMap;
        }

        /**
         * @return the statusMap
         */
        public static String[] statusFlags() {
            return statusMap;
        }
    }
}
