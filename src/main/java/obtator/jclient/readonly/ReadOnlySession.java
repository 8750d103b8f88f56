package obtator.jclient.readonly;

import obtator.jclient.login.LoginConfig;
import obtator.jconnection.AuthConnection;

/**
 * Pairs the login configuration with the authenticated connection.
 */
public interface ReadOnlySession {
	LoginConfig getLogin();
	AuthConnection getConnection();
}
