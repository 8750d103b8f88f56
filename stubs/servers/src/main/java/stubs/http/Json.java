package stubs.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in HTTP host: reads and writes the flat JSON objects the launcher exchanges with the ad and
 * bulletin services (string, number, boolean and null values only; no nesting).
 */
final class Json {

    private Json() {
    }

    /** Parses {@code {"k":"v","n":1,...}} into a map of texts; a value that is no string is kept as written. */
    static Map<String, String> parseFlat(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        int[] pos = {skip(text, 0)};
        expect(text, pos, '{');
        pos[0] = skip(text, pos[0]);
        if (pos[0] < text.length() && text.charAt(pos[0]) == '}') {
            return map;
        }
        while (true) {
            pos[0] = skip(text, pos[0]);
            String key = readString(text, pos);
            pos[0] = skip(text, pos[0]);
            expect(text, pos, ':');
            pos[0] = skip(text, pos[0]);
            String value;
            if (text.charAt(pos[0]) == '"') {
                value = readString(text, pos);
            } else {
                int start = pos[0];
                while (pos[0] < text.length() && ",} \t\r\n".indexOf(text.charAt(pos[0])) < 0) {
                    pos[0]++;
                }
                value = text.substring(start, pos[0]);
                if (value.equals("null")) {
                    value = null;
                }
            }
            map.put(key, value);
            pos[0] = skip(text, pos[0]);
            char c = text.charAt(pos[0]++);
            if (c == '}') {
                return map;
            }
            if (c != ',') {
                throw new IllegalArgumentException("',' or '}' expected at " + (pos[0] - 1));
            }
        }
    }

    /** Writes a flat object; Long and Boolean values are written bare, everything else as a string. */
    static String format(Map<String, ?> values) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, ?> e : values.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            quote(sb, e.getKey());
            sb.append(':');
            Object v = e.getValue();
            if (v == null) {
                sb.append("null");
            } else if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else {
                quote(sb, v.toString());
            }
        }
        return sb.append('}').toString();
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
            case '"': sb.append("\\\""); break;
            case '\\': sb.append("\\\\"); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            case '\t': sb.append("\\t"); break;
            default:
                if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
        }
        sb.append('"');
    }

    private static String readString(String text, int[] pos) {
        expect(text, pos, '"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = text.charAt(pos[0]++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = text.charAt(pos[0]++);
            switch (e) {
            case 'n': sb.append('\n'); break;
            case 'r': sb.append('\r'); break;
            case 't': sb.append('\t'); break;
            case 'b': sb.append('\b'); break;
            case 'f': sb.append('\f'); break;
            case 'u':
                sb.append((char) Integer.parseInt(text.substring(pos[0], pos[0] + 4), 16));
                pos[0] += 4;
                break;
            default: sb.append(e);
            }
        }
    }

    private static void expect(String text, int[] pos, char c) {
        if (pos[0] >= text.length() || text.charAt(pos[0]) != c) {
            throw new IllegalArgumentException("'" + c + "' expected at " + pos[0]);
        }
        pos[0]++;
    }

    private static int skip(String text, int pos) {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos;
    }
}
