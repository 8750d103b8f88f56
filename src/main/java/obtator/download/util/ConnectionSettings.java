/*
 * Holds a download's connect and read timeouts in milliseconds; getConnectionSetting returns the
 * connect timeout and getRequestSetting the read timeout.
 */
package obtator.download.util;

/**
 * The timeouts of a jar download, in milliseconds.
 */
class ConnectionSettings {

    private final int connectTimeout;
    private final int readTimeout;

    ConnectionSettings(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    int getConnectionSetting() {
        return connectTimeout;
    }

    int getRequestSetting() {
        return readTimeout;
    }
}
