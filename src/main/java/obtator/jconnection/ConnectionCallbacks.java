/*
 * Operations to connect, disconnect, read text of a given length and set disconnect details.
 */
package obtator.jconnection;

import java.io.IOException;

public interface ConnectionCallbacks {

	void setHandler(final DisconnectDetails detailsp);

	String readText(final int len) throws IOException ;

	void connect();

	void disconnect();
}
