package obtator.jclient.context;

import obtator.jconnection.Endpoint;

/**
 * Settings and environment values of the client session, looked up by name.
 */
public interface ClientContext extends IApplicationContext {

    /**
     * The session setting stored under the key, or null.
     */
    String lookupValue(String key);

    /**
     * A value of the process environment (system property, then environment variable), or null.
     */
    String getEnvironmentValue(String key);

    /**
     * A launch property (from the properties given at start), or null.
     */
    String getProperty(String key);

    /**
     * The server the session is connected to, or null before a connection.
     */
    Endpoint getPeer();

    boolean isInternal();

    boolean isPrivileged();
}
