package obtator.jfix;

import java.nio.charset.StandardCharsets;

/**
 * Byte and tag helpers on whole FIX messages.
 */
public final class FixUtils {
    public static final String SEPARATOR = FixMessage.SOH_STRING;
    public static final byte SEPARATOR_BYTE = (byte) FixMessage.SOH;

    private FixUtils() {
    }

    /**
     * The index where the trailer field 10= starts in data[off..off+len), or -1 when there is none.
     */
    public static int findBodyEnd(byte[] data, int off, int len) {
        int end = off + len;
        for (int i = end - 4; i >= off; i--) {
            if (data[i] == '1' && data[i + 1] == '0' && data[i + 2] == '='
                    && (i == off || data[i - 1] == SEPARATOR_BYTE)) {
                return i;
            }
        }
        return -1;
    }

    public static String rangeToString(byte[] data, int off, int end) {
        return new String(data, off, end - off, StandardCharsets.ISO_8859_1);
    }

    /**
     * The index just after the field tag=value in message (where the next field starts), or -1.
     */
    public static int indexOfTag(String message, int tag) {
        String field = tag + "=";
        int index = message.startsWith(field) ? 0 : message.indexOf(SEPARATOR + field);
        return index == -1 ? -1 : message.indexOf(SEPARATOR, index + 1) + 1;
    }

    public static byte[] stringToBytes(String text) {
        return FixMessage.toBytes(text);
    }

    public static String bytesToString(byte[] data) {
        return FixMessage.bytesToString(data);
    }
}
