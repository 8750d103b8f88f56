/*
 * Asks the dispatcher's connection to terminate on the dispatcher's port, provided that connection
 * is a JTSAuthConnection.
 */
package obtator.jauthentication;

import obtator.jconnection.JTSAuthConnection;
import obtator.jconnection.ConnectionWithListener;

class PortUpdateTask implements Runnable {
    final AuthenticationDispatcher textProtocol;

    PortUpdateTask(AuthenticationDispatcher textProtocol) {
        this.textProtocol = textProtocol;
    }

    @Override
    public void run() {
        final boolean t = Flags.isServerMode();
        ConnectionWithListener connection = AuthenticationDispatcher.connection(textProtocol);

        if (!t) {
            // When Flags.isServerMode() is false, any other connection type, or null, makes the
            // task do nothing.
            if (!(connection instanceof JTSAuthConnection)) {
                return;
            }

            connection = AuthenticationDispatcher.connection(textProtocol);
        }

        ((JTSAuthConnection) connection).terminate(this.textProtocol.getPort());
    }
}
