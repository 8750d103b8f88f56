package obtator.jclient.login;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Identifies this machine by the hardware address of the network interface the login uses.
 */
public class MachineInfo {
    private final UUID id;

    public MachineInfo(final InetAddress connectionAddress) {
        final byte[] mac = MacAddressResolver.resolve(connectionAddress);
        this.id = mac != null ? UUID.nameUUIDFromBytes(mac)
                : UUID.nameUUIDFromBytes(String.valueOf(connectionAddress).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getId() {
        return this.id;
    }
}
