package obtator.jauthentication;

import obtator.jconnection.JTSAuthConnection;
import obtator.jconnection.ConnectionWithListener;

/**
 * Terminates the connection on the protocol's port. Outside server mode nothing happens unless the
 * connection is an AuthConnection.
 */
class PortUpdateTask implements Runnable {
    final CryptConstants textProtocol;

    PortUpdateTask(CryptConstants textProtocol) {
        this.textProtocol = textProtocol;
    }

    @Override
    public void run() {
        final boolean t = Flags.isServerMode();
        ConnectionWithListener connection = CryptConstants.connection(textProtocol);

        if (!t) {
            if (!(connection instanceof JTSAuthConnection)) {
                return;
            }

            connection = CryptConstants.connection(textProtocol);
        }

        ((JTSAuthConnection) connection).terminate(this.textProtocol.getPort());
    }
}
