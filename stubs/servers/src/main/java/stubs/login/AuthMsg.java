package stubs.login;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in login server: the binary authentication messages as the launcher's message classes
 * write and read them: a header of three big-endian ints {@code [version][message id][subtype]},
 * then the fields of that message id (int = 4 bytes big-endian; string and bytes = int length +
 * data + zero padding to a multiple of four). Fields are kept in wire order as String, Integer or
 * byte[].
 */
final class AuthMsg {

    static final int CONFIG = 770;
    static final int FINISH = 771;
    static final int SESSION_AUTH = 772;
    static final int SESSION_AUTH_SIGNED = 781;
    static final int IMAGE = 773;
    static final int SECURITY_CODE = 774;
    static final int CHALLENGE = 775;
    static final int TOKEN_AUTH = 776;
    static final int SRP = 777;

    /** The version the stand-in writes in the header (the NS version; the client reads fields by it). */
    static final int VERSION = 38;
    /** SecurityCodeMessage: the challenge field from this version on, the SMS fields from the next. */
    private static final int SECURITY_CODE_VERSION = 16;
    private static final int SMS_VERSION = 18;

    final int version;
    final int id;
    final int subtype;
    final List<Object> fields;

    AuthMsg(int version, int id, int subtype, List<Object> fields) {
        this.version = version;
        this.id = id;
        this.subtype = subtype;
        this.fields = fields;
    }

    String str(int i) {
        Object o = i < fields.size() ? fields.get(i) : null;
        return o instanceof String ? (String) o : null;
    }

    int integer(int i) {
        Object o = i < fields.size() ? fields.get(i) : null;
        return o instanceof Integer ? (Integer) o : 0;
    }

    byte[] bytes(int i) {
        Object o = i < fields.size() ? fields.get(i) : null;
        return o instanceof byte[] ? (byte[]) o : null;
    }

    /** Field kinds in wire order for a message: 'S' string, 'I' int, 'B' bytes. */
    static String layout(int id, int version, int subtype) {
        switch (id) {
        case CONFIG: return "SS";                       // key, value
        case FINISH: return "S";                        // result
        case SESSION_AUTH: return "SSS";                // session token (challenge), response, result
        case SESSION_AUTH_SIGNED: return "SSSB";        // ... and the signature
        case IMAGE: return "BSS";                       // image, response, result
        case SECURITY_CODE: {                           // token, [challenge], [nonce, sequence | delivery], result
            StringBuilder sb = new StringBuilder("S");
            if (version >= SECURITY_CODE_VERSION) {
                sb.append('S');
            }
            if (version >= SMS_VERSION) {
                if (subtype == 5) {
                    sb.append("SI");
                } else if (subtype == 4) {
                    sb.append('I');
                }
            }
            return sb.append('S').toString();
        }
        case CHALLENGE: return "SSSISS";                // token subtype, account (challenge), response, dsaViaSms, security code, result
        case TOKEN_AUTH: return "SSS";                  // account, token, status
        case SRP: return "SSSSSSSSS";                   // N, g, user, salt, A, B, M1, message, result
        default: return null;
        }
    }

    static AuthMsg parse(byte[] payload) throws IOException {
        try {
            return read(payload);
        } catch (java.io.EOFException e) {
            throw new IOException("authentication message shorter than its layout (" + payload.length + " bytes)");
        }
    }

    private static AuthMsg read(byte[] payload) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
        int version = in.readInt();
        int id = in.readInt();
        int subtype = in.readInt();
        String layout = layout(id, version, subtype);
        if (layout == null) {
            throw new IOException("unknown authentication message id " + id);
        }
        List<Object> fields = new ArrayList<>();
        for (char k : layout.toCharArray()) {
            if (k == 'I') {
                fields.add(in.readInt());
            } else {
                int n = in.readInt();
                byte[] data = new byte[n];
                in.readFully(data);
                in.skipBytes((4 - n % 4) % 4);
                fields.add(k == 'S' ? new String(data, StandardCharsets.US_ASCII) : data);
            }
        }
        return new AuthMsg(version, id, subtype, fields);
    }

    /** Encodes a message of the stand-in's version; values in layout order (null = empty). */
    static byte[] encode(int id, int subtype, Object... values) {
        String layout = layout(id, VERSION, subtype);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, VERSION);
        writeInt(out, id);
        writeInt(out, subtype);
        for (int i = 0; i < layout.length(); i++) {
            Object v = i < values.length ? values[i] : null;
            if (layout.charAt(i) == 'I') {
                writeInt(out, v == null ? 0 : (Integer) v);
            } else {
                byte[] data = v == null ? new byte[0] : v instanceof byte[] ? (byte[]) v : v.toString().getBytes(StandardCharsets.US_ASCII);
                writeInt(out, data.length);
                out.write(data, 0, data.length);
                out.write(new byte[(4 - data.length % 4) % 4], 0, (4 - data.length % 4) % 4);
            }
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int n) {
        out.write(n >>> 24);
        out.write(n >>> 16);
        out.write(n >>> 8);
        out.write(n);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[v").append(version).append(' ').append(id).append('/').append(subtype);
        for (Object f : fields) {
            sb.append(' ');
            if (f instanceof byte[]) {
                sb.append("<").append(((byte[]) f).length).append(" bytes>");
            } else {
                String s = String.valueOf(f);
                sb.append(s.length() > 24 ? s.substring(0, 24) + "…" : s);
            }
        }
        return sb.append(']').toString();
    }
}
