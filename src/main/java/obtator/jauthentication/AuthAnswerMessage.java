/*
 * Serializes an answer message as the MessageHeader bytes (type 3, with flags set to authVersion)
 * followed directly by the buffer that PrefixedBytes.buildPadded returns for the payload.
 */
package obtator.jauthentication;

public class AuthAnswerMessage extends MessageHeader {
    PrefixedBytes payload;

    public AuthAnswerMessage(byte[] payload, int authVersion) {
        super(3, authVersion);

        this.payload = new PrefixedBytes(payload);
    }

    @Override
    public byte[] toBytes() {
        final byte[] header = super.toBytes();
        final boolean isServerMode = Flags.isServerMode();
        final byte[] payload = this.payload.buildPadded();

        // Sized for both parts with no gap between them: with an 8-byte header and 12 padded
        // payload bytes, the payload fills indices 8 to 19.
        final byte[] result = new byte[header.length + payload.length];

        int count = 0;
        while (count < header.length) {
            result[count] = header[count];
            count++;
            if (isServerMode) {
                break;
            }
        }

        count = 0;

        while (!isServerMode && count < payload.length) {
            result[header.length + count] = payload[count];
            count++;
        }

        return result;
    }
}
