package obtator.jconnection;

/**
 * A helper the connection creates on demand (see JTSAuthConnection.getHandler); told when the
 * FIX logon is done and disposed when the login is rejected.
 */
public interface ConnectionHandler {

	void onLogon();

	void dispose();
}
