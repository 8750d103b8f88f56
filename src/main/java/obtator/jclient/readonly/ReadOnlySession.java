/*
 * Supplies the login configuration and authentication connection for a read-only session.
 */
package obtator.jclient.readonly;

import obtator.jclient.login.LoginConfig;
import obtator.jconnection.JTSAuthConnection;

public interface ReadOnlySession {
	LoginConfig getLogin();
	JTSAuthConnection getConnection();
}
