package jutils;

public class HexDump {

    /**
     * Sized 1024, but the static block fills only the first 512 entries: two hex digits per byte
     * value.
     */
    private static final char[] hexChars = new char[1024];
    private static final String[] byteHexStrings = new String[256];
    private static final String[] gapPads = new String[16];
    private static final String[] spacePads = new String[16];
    private static final char[] asciiChars = new char[256];
    private static final String[] offsetLabels = new String[256 * 16];

    static {

        /*
         * Build a char array holding the two hex digits of each byte value.
         */
        final char[] digits = "0123456789abcdef".toCharArray();
        for (int i = 0; i < 256; i++) {
            final int v = i & 0xff;
            // Index i << 1 puts each byte's high digit at the even slot and its low digit at the
            // next slot, so byte 0x3c writes '3' and 'c' at slots 120 and 121.
            hexChars[i << 1] = digits[v >>> 4 & 0x0f];
            hexChars[(i << 1) + 1] = digits[v & 0x0f];
        }

        /*
         * Build a byte hex Strings array for quick lookup of the String value
         * of each byte value.
         */
        int i = 0;
        /* Do digits 0 - 9 */
        for (; i < 10; i++) {
            final StringBuilder sb = new StringBuilder(2);
            sb.append('0');
            sb.append(i);
            byteHexStrings[i] = sb.toString();
        }
        /* Do digits a - f */
        for (; i < 16; i++) {
            final StringBuilder sb = new StringBuilder(2);
            final char c = (char) ('a' + i - 10);
            sb.append('0');
            sb.append(c);
            byteHexStrings[i] = sb.toString();
        }
        /* Do digits 16 - 255 */
        for (; i < byteHexStrings.length; i++) {
            final StringBuilder sb = new StringBuilder(2);
            sb.append(Integer.toHexString(i));
            final String s = sb.toString();
            byteHexStrings[i] = s;
        }

        /*
         * Create gap pads to make the end of hex sections equal width for
         * partial lines that don't have a full 16 bytes. The index is the
         * number of bytes on the partial line; each missing byte takes three
         * spaces.
         */
        for (int k = 0; k < gapPads.length; k++) {
            // Index k is the number of bytes on the partial line, so 4 bytes leave 12 missing,
            // giving 36 spaces. Entry 0 holds 48 spaces.
            final int spaces = (gapPads.length - k) * 3;
            final StringBuilder sb = new StringBuilder(spaces);
            for (int j = 0; j < (spaces / 3); j++) {
                sb.append("   ");
            }
            gapPads[k] = sb.toString();

        }

        /*
         * Create space pads to make the end of ascii sections equal width for
         * partial lines that don't have a full 16 bytes. The index is the
         * number of bytes on the partial line; each missing byte takes one
         * space.
         */
        for (int k = 0; k < spacePads.length; k++) {
            // Index k is the number of bytes on the partial line, so 4 bytes leave 12 spaces
            // before the closing bar.
            final int spaces = spacePads.length - k;
            final StringBuilder sb = new StringBuilder(spaces);
            for (int j = 0; j < spaces; j++) {
                sb.append(' ');
            }
            spacePads[k] = sb.toString();

        }

        /* Build ascii representation if possible of individual bytes. */
        for (int j = 0; j < asciiChars.length; j++) {
            // Only printable ASCII from 32 (space) to 126 ('~') is shown as itself. Control codes,
            // DEL and bytes 128 and up become '.'.
            if (j > 31 && j < 127) {
                asciiChars[j] = (char) j;
            } else {
                asciiChars[j] = '.';
            }
        }

        /* Build the offset labels. */
        for (int j = 0; j < offsetLabels.length; j++) {
            final StringBuilder sb = new StringBuilder(12);
            sb.append('\n');
            long offset = ((long) j << 4) & 0xffffffffL;
            // Setting bit 32 forces exactly nine hex digits, so the offset keeps its leading
            // zeros. For line 1: 0x10 becomes "100000010".
            offset = offset | 0x100000000L;
            sb.append(Long.toHexString(offset));
            // Overwrites that forced leading '1' with the left bar, so "\n100000010" becomes
            // "\n|00000010". The bar appended next closes the label.
            sb.setCharAt(sb.length() - 9, '|');
            sb.append('|');
            offsetLabels[j] = sb.toString();
        }

    }

    /**
     * Prevent instances from being created.
     */
    private HexDump() {
    }

    /**
     * Creates and returns a hex dump representation of a byte array. Will
     * return a string that is a series of lines broken up by newlines with
     * headers. The hex data is string representation of all byte values. The
     * ascii representation gives values of bytes if they fall within the ascii
     * character set otherwise the character is represented by the '.' byte.
     * 
     * <pre>
     *          +-------------------------------------------------+
     *          |  0  1  2  3  4  5  6  7  8  9  a  b  c  d  e  f |
     * +--------+-------------------------------------------------+----------------+
     * |00000000| 05 ed b3 8f 08 e6 58 f8 8c 2d 04 71 00 45 00 00 |......X..-.q.E..|
     * |00000010| 16 5d 01 b5                                     |.]..            |
     * +--------+-------------------------------------------------+----------------+
     * </pre>
     * 
     * @param bytes
     *            the bytes to create the dump of.
     * @return the hex dump representation.
     */
    public static String toHexDump(final byte[] bytes) {
        return toHexDumpRange(bytes, 0, bytes.length);
    }

    /**
     * Creates and returns a hex dump representation of a sub-range in a byte
     * array. Will return a string that is a series of lines broken up by
     * newlines with headers. The hex data is string representation of all byte
     * values. The ascii representation gives values of bytes if they fall
     * within the ASCII character set otherwise the character is represented by
     * the '.' byte.
     * 
     * <pre>
     *          +-------------------------------------------------+
     *          |  0  1  2  3  4  5  6  7  8  9  a  b  c  d  e  f |
     * +--------+-------------------------------------------------+----------------+
     * |00000000| 05 ed b3 8f 08 e6 58 f8 8c 2d 04 71 00 45 00 00 |......X..-.q.E..|
     * |00000010| 16 5d 01 b5                                     |.]..            |
     * +--------+-------------------------------------------------+----------------+
     * </pre>
     * 
     * Will return the empty string if the data is null.
     * 
     * @param bytes
     *            the stream of bytes to create the dump of.
     * @param pos
     *            the index of the byte to start the dump at.
     * @param len
     *            the length of the byte range.
     * @return the hex dump representation.
     * @throws IndexOutOfBoundsException
     *             if the requested range is negative or exceeds the length of
     *             the array.
     */
    public static String toHexDumpRange(final byte[] bytes, final int pos,
            final int len) {
        if (bytes == null) {
            return "";
        }
        // The pos + len < 0 test catches int overflow when both values are large. pos equal to
        // bytes.length is allowed only with len 0.
        if ((pos < 0) || (pos > bytes.length)
                || (len < 0) || (pos + len > bytes.length) || (pos + len < 0)) {
            throw new IndexOutOfBoundsException();
        }
        final StringBuilder sb = new StringBuilder(
                80 * (((len >>> 4) + ((len % 15) == 0 ? 0 : 1)) + 4));
        appendHexDump(sb, bytes, pos, len);
        return sb.toString();
    }

    /**
     * Appends a hex dump representation to a section of a string builder. Will
     * append a string that is a series of lines broken up by newlines with
     * headers. The hex data is string representation of all byte values. The
     * ascii representation gives values of bytes if they fall within the ASCII
     * character set otherwise the character is represented by the '.' byte.
     * 
     * <pre>
     *          +-------------------------------------------------+
     *          |  0  1  2  3  4  5  6  7  8  9  a  b  c  d  e  f |
     * +--------+-------------------------------------------------+----------------+
     * |00000000| 05 ed b3 8f 08 e6 58 f8 8c 2d 04 71 00 45 00 00 |......X..-.q.E..|
     * |00000010| 16 5d 01 b5                                     |.]..            |
     * +--------+-------------------------------------------------+----------------+
     * </pre>
     * 
     * Will do nothing if the builder or the bytes are null.
     * 
     * @param sb
     *            the builder to append the hex dump to.
     * @param bytes
     *            the stream of bytes to create the dump of.
     * @param pos
     *            the index of the byte to start the dump at.
     * @param len
     *            the length of the byte range.
     * @throws IndexOutOfBoundsException
     *             if the requested range is negative or exceeds the length of
     *             the array.
     */
    public static void appendHexDump(final StringBuilder sb,
            final byte[] bytes, final int pos, final int len) {
        if ((sb == null) || (bytes == null)) {
            return;
        }
        if ((pos < 0) || (pos > bytes.length)
                || (len < 0) || (pos + len > bytes.length) || (pos + len < 0)) {
            throw new IndexOutOfBoundsException();
        }
        final String headers = "         +-------------------------------------------------+\n"
                + "         |  0  1  2  3  4  5  6  7  8  9  a  b  c  d  e  f |\n"
                + "+--------+-------------------------------------------------+----------------+";
        sb.append(headers);

        final int start = pos;
        // For len 20 this gives one full line of 16 bytes and a partial line of 4 bytes.
        final int fullLines = len >>> 4; // fast division by 16
        final int end = len & 0xf;
        /* Write the whole lines. */
        for (int i = 0; i < fullLines; i++) {
            final int s = (i << 4) + start;
            appendOffsetLabel(sb, i, s);
            /* Write the hex. */
            final int e = s + 16;
            for (int j = s; j < e; j++) {
                // The char ' ' joined with a String makes a String, so each byte prints as a space
                // and two hex digits.
                sb.append(' ' + byteHexStrings[bytes[j] & 0xff]);
            }
            /* Write the ascii. */
            sb.append(" |");
            for (int j = s; j < e; j++) {
                sb.append(asciiChars[bytes[j] & 0xff]);
            }
            sb.append('|');
        }
        /* Write the partial line if any. */
        if (end != 0) {
            final int s = (fullLines << 4) + start;
            appendOffsetLabel(sb, fullLines, s);
            final int e = s + end;
            /* Write the hex. */
            for (int j = s; j < e; j++) {
                sb.append(' ' + byteHexStrings[bytes[j] & 0xff]);
            }
            // Pads the hex column to full width so the ASCII column lines up with the full lines
            // above it.
            sb.append(gapPads[end]);
            /* Write the ascii. */
            sb.append(" |");
            for (int j = s; j < e; j++) {
                sb.append(asciiChars[bytes[j] & 0xff]);
            }
            sb.append(spacePads[end]);
            sb.append('|');
        }
        final String ending = "\n"
                + "+--------+-------------------------------------------------+----------------+";
        sb.append(ending);
    }

    /**
     * Returns the String representation for the byte value. Will ignore higher
     * order bits and do a lookup for the correct string hex representation of
     * the value. Will return a 2 character long String with a leading 0 if the
     * represented value is less than 0x10. For example 0x11 would be mapped to
     * the String "11" however 0x3 would be maped to the String "03" thus
     * facilitating the creation of the side by side hex and ascii columns.
     * 
     * @param b
     *            the byte to be printed.
     * @return the String representation of the byte.
     */
    public static String byteToHex(final int b) {
        // Masking makes negative byte values index correctly, so -1 maps to "ff".
        return byteHexStrings[b & 0xff];
    }

    /**
     * Appends a newline, the bar-wrapped eight-digit offset and the closing bar. The returned line
     * separator precedes each row.
     */
    private static void appendOffsetLabel(final StringBuilder sb,
            final int line, final int offset) {
        // Lines below 4096 take the precomputed label, which is built from the line number times
        // 16. Later lines build the same label from the line number.
        if (line < offsetLabels.length) {
            /* Precomputed labels already end with the separator. */
            sb.append(offsetLabels[line]);
            return;
        } else {
            /* Only for lines beyond the precomputed labels. */
            sb.append("\n");
            /* Writes the start of the line of hex and ascii. */
            long pos = (((long) line << 4) & 0xffffffffL);
            // Same nine-digit trick as the precomputed labels. Only the low 32 bits of the offset
            // are shown.
            pos = pos | 0x100000000L;
            sb.append(Long.toHexString(pos));
            sb.setCharAt(sb.length() - 9, '|');
        }
        sb.append('|');
    }

}
