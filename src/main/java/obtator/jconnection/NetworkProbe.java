package obtator.jconnection;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tells whether the name of an endpoint cannot be resolved, the usual sign of a network that is
 * down.
 */
final class NetworkProbe {
	private static final Logger LOG = LogManager.getLogger(NetworkProbe.class);

	private NetworkProbe() {
	}

	static boolean isUnreachable(final Endpoint endpoint) {
		if (endpoint == null || endpoint.getHost() == null) {
			return false;
		}
		try {
			InetAddress.getByName(endpoint.getHost());
			return false;
		} catch (UnknownHostException e) {
			LOG.info("Host of {} does not resolve: {}", endpoint, e.getMessage());
			return true;
		}
	}
}
