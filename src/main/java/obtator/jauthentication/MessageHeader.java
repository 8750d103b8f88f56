/*
 * Holds the two leading fields of an authentication message, a type and a flags word, and writes
 * them as MessageCodec.intToBytes of the type followed by that of the flags. The answer and
 * request messages place their payload after these bytes.
 */
package obtator.jauthentication;

public class MessageHeader {

    /**
     * These defaults, type 3 and flags 0, apply only through the no-argument constructor.
     */
    private int messageType = 3;
    private int flags = 0;

    public int getMessageType() {
        return this.messageType;
    }

    public int getFlags() {
        return this.flags;
    }

    public MessageHeader() {
    }

    public MessageHeader(final int messageType, final int flags) {
        this.messageType = messageType;
        this.flags = flags;
    }

    /**
     * Takes effect at the next toBytes call.
     */
    public void setFlags(final int flags) {
        this.flags = flags;
    }

    public byte[] toBytes() {
        final boolean isServer = Flags.isServerMode();
        byte[] headerBytes = MessageCodec.intToBytes(this.messageType);
        final byte[] authBytes = MessageCodec.intToBytes(this.flags);

        final byte[] result = new byte[headerBytes.length + authBytes.length];
        int count = 0;
        while (count < headerBytes.length) {
            result[count] = headerBytes[count];
            count++;
            if (isServer) {
                break;
            }
        }
        count = 0;
        while (!isServer && count < authBytes.length) {
            result[headerBytes.length + count] = authBytes[count];
            count++;
        }

        return result;
    }
}
