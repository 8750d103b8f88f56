package obtator.jclient.login;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Finds the hardware (MAC) address of the network interface an address belongs to.
 */
final class MacAddressResolver {
    private static final Logger LOG = LogManager.getLogger(MacAddressResolver.class);

    private MacAddressResolver() {
    }

    /**
     * The hardware address, or null when the interface has none or cannot be found.
     */
    static byte[] resolve(final InetAddress address) {
        if (address == null) {
            return null;
        }
        try {
            final NetworkInterface ni = NetworkInterface.getByInetAddress(address);
            return ni == null ? null : ni.getHardwareAddress();
        } catch (SocketException e) {
            LOG.error("Error resolving MAC address.", e);
            return null;
        }
    }

    static Logger getLogger() {
        return LOG;
    }
}
