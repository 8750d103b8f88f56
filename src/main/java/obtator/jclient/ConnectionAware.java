/*
 * Adds a setter for the connected state to the connection getter inherited from
 * ConnectionProvider.
 */
package obtator.jclient;

public interface ConnectionAware extends ConnectionProvider {
    
    void setConnected(boolean isConnected);
    
}
