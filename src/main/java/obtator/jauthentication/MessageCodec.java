/*
 * Encodes and decodes the big-endian int, string and byte-array fields of auth messages, and
 * routes raw buffers to one of eight reusable message objects. An instance built with the boolean
 * constructor owns one object per message kind. parseMessage reads a three-int header, picks the
 * object whose id matches the second int, resets it and lets it decode the whole buffer, so a
 * returned object is overwritten by the next parse of the same kind. The static writers emit a
 * length int, the raw bytes and, only when Flags is enabled, zero padding to a multiple of four;
 * the readers skip that padding only under the same flag, so both ends must agree on it. The
 * two-argument constructor instead holds a legacy packet that encode serializes.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import obtator.jutils.AppLog;

public class MessageCodec {
    private ConfigMessage m_configMsg;
    private FinishMessage m_finishMsg;
    private SrpMessage m_srpMsg;
    private ImageChallengeMessage m_imageChallengeMsg;
    private SecurityCodeMessage m_securityCodeMsg;
    private ChallengeResponseMessage m_challengeResponseMsg;
    private SessionAuthMessage m_sessionAuthMsg;
    private TokenAuthMessage m_tokenAuthMsg;
    private int m_classId;
    private byte[] m_body;

    /**
     * Passes false to every message object's setUserNameAllowed.
     */
    public MessageCodec() {
        this(false);
    }

    public MessageCodec(boolean log) {
        this.m_configMsg = new ConfigMessage();
        this.m_finishMsg = new FinishMessage();
        this.m_srpMsg = new SrpMessage();
        this.m_imageChallengeMsg = new ImageChallengeMessage();
        this.m_securityCodeMsg = new SecurityCodeMessage();
        this.m_challengeResponseMsg = new ChallengeResponseMessage();
        this.m_sessionAuthMsg = new SessionAuthMessage();
        this.m_tokenAuthMsg = new TokenAuthMessage();
        // Every message object gets the same setting; a message kind added to the switch in
        // parseMessage must also be created and configured here.
        this.m_configMsg.setUserNameAllowed(log);
        this.m_finishMsg.setUserNameAllowed(log);
        this.m_srpMsg.setUserNameAllowed(log);
        this.m_imageChallengeMsg.setUserNameAllowed(log);
        this.m_securityCodeMsg.setUserNameAllowed(log);
        this.m_challengeResponseMsg.setUserNameAllowed(log);
        this.m_sessionAuthMsg.setUserNameAllowed(log);
        this.m_tokenAuthMsg.setUserNameAllowed(log);
    }

    /**
     * A legacy challenge/response packet: [class id][body length][body], all ints big-endian.
     */
    public MessageCodec(int classId, byte[] body) {
        // Instances built this way carry only the packet fields that encode reads.
        this.m_classId = classId;
        this.m_body = body;
    }

    public byte[] encode() {
        // The header is eight bytes, class id at offset 0 and body length at offset 4, then the
        // body; for example, class id 7 with a 3-byte body gives 00 00 00 07 00 00 00 03 and the
        // three body bytes, 11 bytes in all.
        byte[] packet = new byte[8 + this.m_body.length];
        // encodeInt writes only the first four bytes of the packet, leaving the rest for the
        // length and body copies.
        MessageCodec.encodeInt(this.m_classId, packet);
        System.arraycopy(MessageCodec.intToBytes(this.m_body.length), 0, packet, 4, 4);
        System.arraycopy(this.m_body, 0, packet, 8, this.m_body.length);
        return packet;
    }

    /**
     * Decodes the first four bytes of data as a big-endian int, so data must hold at least four
     * bytes.
     */
    public static int readClassId(byte[] data) {
        return MessageCodec.bytesToInt(data);
    }

    /**
     * The four length bytes of a frame header ("#%#%" + length): the payload length, big-endian.
     */
    public static byte[] computeHeader(int length) {
        return MessageCodec.intToBytes(length);
    }

    /**
     * Returns null for an id with no case below, or when decoding throws, in which case the
     * exception is logged rather than rethrown.
     */
    public AuthMessage parseMessage(byte[] data) {
        boolean enabled = Flags.isEnabled();
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        try {
            // The first and third header ints are read only to advance the stream; their values
            // are not used here.
            MessageCodec.readInt(bis);
            int messageId = MessageCodec.readInt(bis);
            MessageCodec.readInt(bis);
            AppLog.logInfo("Receiver: " + messageId);
            // With the flag off, every buffer yields the config message unparsed.
            if (!enabled) return this.m_configMsg;
            // SessionAuthMessage has two ids, both routed to the same object.
            switch (messageId) {
                case ConfigMessage.MESSAGE_ID: {
                    // reset clears what the previous parse left before readFrom decodes the full
                    // buffer; readFrom gets data, not the partly consumed stream, so it sees the
                    // header again.
                    this.m_configMsg.reset();
                    this.m_configMsg.readFrom(data);
                    return this.m_configMsg;
                }
                case FinishMessage.MESSAGE_ID: {
                    this.m_finishMsg.reset();
                    this.m_finishMsg.readFrom(data);
                    return this.m_finishMsg;
                }
                case SessionAuthMessage.SIMPLE_TYPE_ID: 
                case SessionAuthMessage.SIGNED_TYPE_ID: {
                    this.m_sessionAuthMsg.reset();
                    this.m_sessionAuthMsg.readFrom(data);
                    return this.m_sessionAuthMsg;
                }
                case ImageChallengeMessage.MESSAGE_ID: {
                    this.m_imageChallengeMsg.reset();
                    this.m_imageChallengeMsg.readFrom(data);
                    return this.m_imageChallengeMsg;
                }
                case SecurityCodeMessage.MESSAGE_ID: {
                    this.m_securityCodeMsg.reset();
                    this.m_securityCodeMsg.readFrom(data);
                    return this.m_securityCodeMsg;
                }
                case ChallengeResponseMessage.MESSAGE_ID: {
                    this.m_challengeResponseMsg.reset();
                    this.m_challengeResponseMsg.readFrom(data);
                    return this.m_challengeResponseMsg;
                }
                case TokenAuthMessage.TYPE_ID: {
                    this.m_tokenAuthMsg.reset();
                    this.m_tokenAuthMsg.readFrom(data);
                    return this.m_tokenAuthMsg;
                }
                case SrpMessage.MESSAGE_ID: {
                    this.m_srpMsg.reset();
                    this.m_srpMsg.readFrom(data);
                    return this.m_srpMsg;
                }
            }
        } catch (Exception ex) {
            AppLog.logErrorThrowable(ex);
        }
        return null;
    }

    /**
     * Decodes the next four stream bytes as a big-endian int, the inverse of writeInt.
     */
    public static int readInt(InputStream in) throws Exception {
        byte[] retval = new byte[4];
        in.read(retval, 0, retval.length);
        return MessageCodec.bytesToInt(retval);
    }

    public static void writeInt(OutputStream out, int n) throws Exception {
        out.write(MessageCodec.intToBytes(n));
    }

    /**
     * The layout is a length int, that many US-ASCII bytes and, under the flag, up to three
     * padding bytes; for example, length 5 gives mod 1, so 3 bytes are skipped and the next field
     * starts 4 + 5 + 3 = 12 bytes after this one.
     */
    public static String readString(InputStream in) throws Exception {
        boolean enabled = Flags.isEnabled();
        byte[] temp = new byte[4];
        in.read(temp, 0, temp.length);
        int length = MessageCodec.bytesToInt(temp);
        byte[] content = MessageCodec.readLength(in, length);
        String str = new String(content, "US-ASCII");
        int mod = length % 4;
        if (!enabled || mod <= 0) return str;
        // Skip the padding up to the next multiple of four bytes
        in.read(temp, 0, 4 - mod);
        return str;
    }

    /**
     * Under the flag a null string is written as length zero with no padding; for example, a
     * 6-byte string writes 4 + 6 bytes, then mod 2 adds 4 - 2 = 2 zero bytes, 12 in all.
     */
    public static void writeString(OutputStream out, String s) throws Exception {
        boolean enabled = Flags.isEnabled();
        if (enabled && s == null) {
            s = "";
        }
        byte[] bytes = s.getBytes("US-ASCII");
        out.write(MessageCodec.intToBytes(bytes.length));
        out.write(bytes);
        int mod = bytes.length % 4;
        int padLength = mod;
        if (!enabled) return;
        if (enabled) {
            if (mod <= 0) {
                return;
            }
            // When this point is reached padLength is four, so the four assignments below stay in
            // bounds, and only the first 4 - mod bytes are written.
            padLength = 4;
        }
        // Pad with zeros up to the next multiple of four bytes
        byte[] temp = new byte[padLength];
        temp[0] = 0;
        temp[1] = 0;
        temp[2] = 0;
        temp[3] = 0;
        out.write(temp, 0, 4 - mod);
    }

    /**
     * Same layout and padding rule as readString, returning the raw bytes instead of text.
     */
    public static byte[] readBytes(InputStream in) throws Exception {
        boolean enabled = Flags.isEnabled();
        byte[] temp = new byte[4];
        in.read(temp, 0, temp.length);
        int length = MessageCodec.bytesToInt(temp);
        byte[] bytes = MessageCodec.readLength(in, length);
        int mod = length % 4;
        if (!enabled || mod <= 0) return bytes;
        // Skip the padding up to the next multiple of four bytes
        in.read(temp, 0, 4 - mod);
        return bytes;
    }

    /**
     * Loops because read may return fewer bytes than asked; reads go through a buffer of at most
     * 8192 bytes, so the declared length is not allocated in one piece up front. A negative
     * length, or end of stream before length bytes arrive, throws EOFException, and length zero
     * returns an empty array.
     */
    private static byte[] readLength(InputStream in, int length) throws Exception {
        if (length < 0) {
            throw new EOFException("Invalid length: " + length);
        }
        int chunk = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte[] buf = new byte[chunk];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(buf, 0, Math.min(remaining, buf.length));
            if (n < 0) {
                throw new EOFException("Expected " + length + " bytes");
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Same layout as writeString; under the flag a null array is written as length zero with no
     * padding.
     */
    public static void writeBytes(OutputStream out, byte[] b) throws Exception {
        boolean enabled = Flags.isEnabled();
        if (enabled && b == null) {
            b = new byte[]{};
        }
        byte[] content = b;
        out.write(MessageCodec.intToBytes(content.length));
        out.write(content);
        int mod = content.length % 4;
        int padLength = mod;
        if (!enabled) return;
        if (enabled) {
            if (mod <= 0) {
                return;
            }
            padLength = 4;
        }
        // Pad with zeros up to the next multiple of four bytes
        byte[] temp = new byte[padLength];
        temp[0] = 0;
        temp[1] = 0;
        temp[2] = 0;
        temp[3] = 0;
        out.write(temp, 0, 4 - mod);
    }

    /**
     * For example, 258 becomes 00 00 01 02.
     */
    public static byte[] intToBytes(int n) {
        byte[] retval = new byte[4];
        MessageCodec.encodeInt(n, retval);
        return retval;
    }

    public static void encodeInt(int n, byte[] data) {
        // >> binds tighter than &, so each line shifts first and then keeps the low eight bits,
        // most significant byte first.
        data[0] = (byte)(255 & n >> 24);
        data[1] = (byte)(255 & n >> 16);
        data[2] = (byte)(255 & n >> 8);
        data[3] = (byte)(255 & n);
    }

    public static int bytesToInt(byte[] b) {
        return MessageCodec.decodeInt(b, 0);
    }

    /**
     * eip is the offset of the first of four bytes. Masking each byte with 255 stops a negative
     * byte's sign extension from spilling into the higher bits; for example, FF FF FF FE decodes
     * to -2.
     */
    public static int decodeInt(byte[] data, int eip) {
        int retval = (data[0 + eip] & 255) << 24 | (data[1 + eip] & 255) << 16 | (data[2 + eip] & 255) << 8 | data[3 + eip] & 255;
        return retval;
    }

    /**
     * Skips three ints and returns the fourth, at offset 12; the -1 default survives only if a
     * read throws, and that exception is logged.
     */
    public static int readTrailerInt(byte[] data) {
        int retval = -1;
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        try {
            MessageCodec.readInt(bis);
            MessageCodec.readInt(bis);
            MessageCodec.readInt(bis);
            retval = MessageCodec.readInt(bis);
        } catch (Exception ex) {
            AppLog.logErrorThrowable(ex);
        }
        return retval;
    }
}
