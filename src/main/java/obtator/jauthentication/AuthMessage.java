package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the binary authentication messages. On the wire a message is a header of three
 * big-endian ints, [version][message id][subtype], followed by the fields of the subclass (ints,
 * and strings or bytes as length + data + zero padding to four bytes; see MessageCodec).
 */
public abstract class AuthMessage {

    /**
     * Id of the message last written by getBytes (0 before), read by the listener after sending.
     */
    int messageType;

    /**
     * Id read from the wire by readFrom (0 before).
     */
    int wireType;

    private int subtype;
    private int version = Integer.MAX_VALUE;
    private boolean userNameAllowed;

    protected AuthMessage() {
    }

    /**
     * @param userNameAllowed whether descriptions may show user names unmasked
     */
    protected AuthMessage(boolean userNameAllowed) {
        this.userNameAllowed = userNameAllowed;
    }

    public abstract int getMessageId();

    protected abstract void readFields(ByteArrayInputStream stream) throws Exception;

    protected abstract void writeFields(ByteArrayOutputStream stream) throws Exception;

    public abstract void process(int requestId, AuthSession session, AuthListener listener, ChallengeUi challengeUi,
            Dispatcher dispatcher) throws Exception;

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    /**
     * The version read from the wire, Integer.MAX_VALUE while unknown.
     */
    public int getVersion() {
        return version;
    }

    /**
     * The version written into the header: the known version, otherwise 20.
     */
    public int getLength() {
        return version != Integer.MAX_VALUE ? version : 20;
    }

    public void setUserNameAllowed(boolean userNameAllowed) {
        this.userNameAllowed = userNameAllowed;
    }

    public void reset() {
        version = Integer.MAX_VALUE;
        wireType = 0;
    }

    /**
     * Reads header and fields from a whole message.
     */
    public void readFrom(byte[] data) throws Exception {
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        version = readInt(stream);
        wireType = readInt(stream);
        subtype = readInt(stream);
        readFields(stream);
    }

    public byte[] getBytes() throws Exception {
        messageType = getMessageId();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        writeInt(stream, getLength());
        writeInt(stream, messageType);
        writeInt(stream, subtype);
        writeFields(stream);
        return stream.toByteArray();
    }

    public String getDescription() {
        String text = getClass().getSimpleName() + "[id=" + getMessageId() + ",subtype=" + subtype + "]";
        return userNameAllowed ? text + " " + this : text;
    }

    protected static int readInt(InputStream in) throws Exception {
        return MessageCodec.readInt(in);
    }

    protected static void writeInt(OutputStream out, int n) throws Exception {
        MessageCodec.writeInt(out, n);
    }

    protected static String readString(InputStream in) throws Exception {
        return MessageCodec.readString(in);
    }

    protected static void writeString(OutputStream out, String s) throws Exception {
        MessageCodec.writeString(out, s);
    }

    protected static byte[] readBytes(InputStream in) throws Exception {
        return MessageCodec.readBytes(in);
    }

    protected static void writeBytes(OutputStream out, byte[] b) throws Exception {
        MessageCodec.writeBytes(out, b);
    }
}
