/*
 * Keeps one process-wide IServerSession and an integer status code. getBridge loads
 * server.ServerBridgeImpl by reflection on first use when both StringUtils checks pass. When the
 * checks fail or loading throws, it installs a StubServerBridge, so a caller gets a session
 * object. setBridge replaces the held session at any time, and setting null makes the next
 * getBridge load it again.
 */
package obtator.iserver;

import obtator.jutils.StringUtils;

/**
 * Holds the {@link IServerSession} in use, loading the server implementation
 * when available and falling back to {@link StubServerBridge}.
 */
public class ServerState {

    private static IServerSession bridge;

    static {
        // statusCode still holds its default 0 when this block runs, so getDefaultStatusCode gives
        // 114 and the status code is set to 84.
        if (getDefaultStatusCode() == 0) {
            setStatusCode(84);
        }
    }

    public static void setBridge(IServerSession bridge2) {
        bridge = bridge2;
    }

    public static IServerSession getBridge() {
        IServerSession result;
        if (bridge == null) {
            try {
                if (StringUtils.isServerBridgeEnabled() && StringUtils.isServerBridgeAllowed()) {
                    // Loading by name needs the class only on the run-time class path, and it must
                    // have an accessible no-argument constructor.
                    result = (IServerSession) Class.forName("server.ServerBridgeImpl").newInstance();
                } else {
                    result = null;
                }
                bridge = result;
            } catch (Exception ex) { /* consume */ }
            if (bridge == null) {
                bridge = new StubServerBridge();
            }
        }
        return bridge;
    }

    private static int statusCode;

    public static void setStatusCode(int newStatusCode) {
        statusCode = newStatusCode;
    }

    public static int getStatusCode() {
        return statusCode;
    }

    public static int getDefaultStatusCode() {
        // A status code of 0 gives 114 and any other code gives 0; after the static block sets 84,
        // this returns 0.
        return getStatusCode() == 0 ? 114 : 0;
    }
}
