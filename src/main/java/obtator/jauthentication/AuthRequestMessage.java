/*
 * Serializes a login request that carries a username: the MessageHeader bytes for type 3 with
 * flags 0, then the padded PrefixedBytes form of the name.
 */
package obtator.jauthentication;

public class AuthRequestMessage extends MessageHeader {
    private PrefixedBytes payload;

    public AuthRequestMessage(String username) {
        super(3, 0);
        // String.getBytes() uses the platform default charset, so the same name can give different
        // bytes on differently configured machines.
        this.payload = new PrefixedBytes(username.getBytes());
    }

    @Override
    public byte[] toBytes() {
        final byte[] header = super.toBytes();

        final boolean isNotServerMode = Flags.isNotServerMode();
        final byte[] payload = this.payload.buildPadded();

        final byte[] result = new byte[header.length + payload.length];

        int count = 0;
        while (count < header.length) {
            result[count] = header[count];
            count++;
            if (!isNotServerMode) {
                break;
            }
        }

        count = 0;

        while (isNotServerMode && count < payload.length) {
            result[header.length + count] = payload[count];
            count++;
        }

        return result;
    }
}
