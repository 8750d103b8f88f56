package obtator.jfix;

import java.nio.charset.StandardCharsets;

/**
 * Base of the FIX messages the launcher itself writes (heartbeat, test request): the body is
 * written by the subclass, the standard header (8, 9, 35) and the checksum (10) here.
 */
public abstract class FixMessage {
    public static final char SOH = '\u0001';
    public static final String SOH_STRING = String.valueOf(SOH);
    public static final String BEGIN_STRING = "FIX.4.1";

    private final char msgType;

    protected FixMessage(char msgType) {
        this.msgType = msgType;
    }

    public char getMsgType() {
        return msgType;
    }

    public abstract void encodeBody(StringBuffer sb);

    /**
     * The whole message: 8=FIX.4.1, 9=body length, 35=type, the body, and 10=checksum.
     */
    public String encode() {
        StringBuffer body = new StringBuffer();
        appendField(body, 35, String.valueOf(msgType));
        encodeBody(body);
        StringBuffer message = new StringBuffer();
        appendField(message, 8, BEGIN_STRING);
        appendField(message, 9, String.valueOf(toBytes(body.toString()).length));
        message.append(body);
        appendChecksum(message, message.toString());
        return message.toString();
    }

    public byte[] toBytes() {
        return toBytes(encode());
    }

    public static void appendField(StringBuffer sb, int tag, String value) {
        sb.append(tag).append('=').append(value).append(SOH);
    }

    /**
     * Appends 10=ccc, the sum of the bytes of text modulo 256 in three digits.
     */
    public static void appendChecksum(StringBuffer sb, String text) {
        int sum = 0;
        for (byte b : toBytes(text)) {
            sum += b & 0xff;
        }
        appendField(sb, 10, String.format("%03d", sum % 256));
    }

    /** The text with each SOH shown as '|', for logs. */
    public static String toPrintable(String text) {
        return text == null ? null : text.replace(SOH, '|');
    }

    public static String bytesToString(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
