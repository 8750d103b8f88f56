/*
 * Single-method contract for anything that can hand out its Connection.
 */
package obtator.jclient;

import obtator.jconnection.Connection;

public interface ConnectionProvider {
    
    Connection getConnection();
        
}
