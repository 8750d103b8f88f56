package stubs.login;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Stand-in login server: the byte forms on the wire, as the launcher's encoders and parsers write
 * and read them. Login phase: frames {@code "#%#%"} + 4-byte big-endian payload length + payload;
 * a payload is an NS text message ({@code [MISC]ver;type;field;...;}) or a binary authentication
 * message. After the login: bare FIX messages ({@code 8=FIX.4.1␁9=n␁...10=ccc␁}, or
 * {@code 8=FIXCOMP␁9=n␁} + n bytes).
 */
final class Wire {

    static final String MARKER = "#%#%";
    static final char SOH = '\u0001';
    static final String MISC = "MISC";

    private Wire() {
    }

    /** What one read took off the stream. */
    static final class Unit {
        final boolean fix;
        final byte[] bytes;

        Unit(boolean fix, byte[] bytes) {
            this.fix = fix;
            this.bytes = bytes;
        }

        /** Whether a login-phase payload is NS text (it starts with a digit or "MISC"); else binary. */
        boolean isText() {
            return !fix && bytes.length > 0 && (Character.isDigit(bytes[0]) || bytes[0] == 'M');
        }

        String text() {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    /** Reads one frame payload or one FIX message; EOFException at the end of the stream. */
    static Unit read(DataInputStream in) throws IOException {
        byte[] two = new byte[2];
        in.readFully(two);
        if (two[0] == '#' && two[1] == '%') {
            byte[] rest = new byte[2];
            in.readFully(rest);
            if (rest[0] != '#' || rest[1] != '%') {
                throw new IOException("bad frame marker");
            }
            int length = in.readInt();
            if (length < 0 || length > (1 << 24)) {
                throw new IOException("bad frame length " + length);
            }
            byte[] payload = new byte[length];
            in.readFully(payload);
            return new Unit(false, payload);
        }
        if (two[0] == '8' && two[1] == '=') {
            return new Unit(true, readFix(in));
        }
        throw new IOException("unexpected bytes on the wire: " + Arrays.toString(two));
    }

    private static byte[] readFix(DataInputStream in) throws IOException {
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        msg.write('8');
        msg.write('=');
        String begin = readValue(in, msg);
        int length = -1;
        while (length < 0) {
            String tag = readTag(in, msg);
            String value = readValue(in, msg);
            if (tag.equals("9")) {
                length = Integer.parseInt(value);
            }
        }
        byte[] body = new byte[length];
        in.readFully(body);
        msg.write(body);
        if (!begin.equals("FIXCOMP")) {
            byte[] trailer = new byte[7];
            in.readFully(trailer);
            msg.write(trailer);
        }
        return msg.toByteArray();
    }

    private static String readTag(DataInputStream in, ByteArrayOutputStream copy) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != '=') {
            if (c < 0) {
                throw new EOFException();
            }
            copy.write(c);
            sb.append((char) c);
        }
        copy.write(c);
        return sb.toString();
    }

    private static String readValue(DataInputStream in, ByteArrayOutputStream copy) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != SOH) {
            if (c < 0) {
                throw new EOFException();
            }
            copy.write(c);
            sb.append((char) c);
        }
        copy.write(c);
        return sb.toString();
    }

    /** Writes one login-phase frame around the payload. */
    static void writeFrame(OutputStream out, byte[] payload) throws IOException {
        byte[] frame = new byte[8 + payload.length];
        byte[] marker = MARKER.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(marker, 0, frame, 0, 4);
        frame[4] = (byte) (payload.length >>> 24);
        frame[5] = (byte) (payload.length >>> 16);
        frame[6] = (byte) (payload.length >>> 8);
        frame[7] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 8, payload.length);
        out.write(frame);
        out.flush();
    }

    // ---- NS text messages

    /** An NS text message: optional MISC prefix, version, type and the fields after them. */
    static final class Ns {
        final boolean misc;
        final int version;
        final int type;
        final List<String> fields;

        Ns(boolean misc, int version, int type, List<String> fields) {
            this.misc = misc;
            this.version = version;
            this.type = type;
            this.fields = fields;
        }

        String field(int i) {
            return i < fields.size() ? fields.get(i) : null;
        }

        /** The text after "ver;type;" as it came (for messages whose body is one string). */
        static String body(String text) {
            int first = text.indexOf(';');
            int second = first < 0 ? -1 : text.indexOf(';', first + 1);
            return second < 0 ? "" : text.substring(second + 1);
        }

        @Override
        public String toString() {
            return (misc ? MISC : "") + version + ";" + type + ";" + fields;
        }
    }

    static Ns parseNs(String text) {
        boolean misc = text.startsWith(MISC);
        String t = misc ? text.substring(MISC.length()) : text;
        List<String> parts = new ArrayList<>(Arrays.asList(t.split(";", -1)));
        if (!parts.isEmpty() && parts.get(parts.size() - 1).isEmpty()) {
            parts.remove(parts.size() - 1);
        }
        if (parts.size() < 2) {
            throw new IllegalArgumentException("NS message without version and type: " + text);
        }
        int version = Integer.parseInt(parts.get(0).trim());
        int type = Integer.parseInt(parts.get(1).trim());
        return new Ns(misc, version, type, new ArrayList<>(parts.subList(2, parts.size())));
    }

    /** {@code [MISC]ver;type;field;field;...;} */
    static byte[] ns(boolean misc, int version, int type, String... fields) {
        StringBuilder sb = new StringBuilder();
        if (misc) {
            sb.append(MISC);
        }
        sb.append(version).append(';').append(type).append(';');
        for (String f : fields) {
            sb.append(f == null ? "" : f).append(';');
        }
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- FIX

    /** The value of a tag in a plain FIX message, or null. */
    static String fixField(String message, String tag) {
        String m = SOH + message;
        String key = SOH + tag + "=";
        int start = m.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        int end = m.indexOf(SOH, start);
        return end < 0 ? m.substring(start) : m.substring(start, end);
    }

    /** A FIX.4.1 message of the given type with tag 34 (sequence), 52 (sending time) and the given tag=value pairs. */
    static byte[] fix(String msgType, int seq, String... tagValues) {
        StringBuilder body = new StringBuilder();
        body.append("35=").append(msgType).append(SOH);
        body.append("34=").append(seq).append(SOH);
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        body.append("52=").append(time.format(new Date())).append(SOH);
        for (int i = 0; i + 1 < tagValues.length; i += 2) {
            body.append(tagValues[i]).append('=').append(tagValues[i + 1]).append(SOH);
        }
        StringBuilder msg = new StringBuilder();
        msg.append("8=FIX.4.1").append(SOH).append("9=").append(body.length()).append(SOH).append(body);
        int sum = 0;
        for (byte b : msg.toString().getBytes(StandardCharsets.ISO_8859_1)) {
            sum += b & 0xff;
        }
        msg.append("10=").append(String.format("%03d", sum % 256)).append(SOH);
        return msg.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static String printable(String s) {
        return s.replace(SOH, '|');
    }
}
