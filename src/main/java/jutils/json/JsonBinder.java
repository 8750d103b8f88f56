/*
 * Parses JSON text with a small recursive-descent reader, then fills a bean from the result by
 * reflection. A single-use instance holds the text and a cursor, pos, that every read method
 * advances; objects become LinkedHashMaps, arrays ArrayLists, numbers Long or Double, and true,
 * false and null their Java values. fromJson requires the top value to be an object and hands it
 * to bind, which walks the class and its superclasses and runs each matching member through
 * convert, recursing for nested beans. The read methods do not check for the end of the text, so
 * running past it raises IndexOutOfBoundsException, which fromJson turns into a JsonException.
 */
package jutils.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a JSON object into a {@link JsonBean}: each member sets the field of the same name
 * (String, boolean, int, long, double and their boxes, nested beans); unknown members are skipped.
 */
public final class JsonBinder {

    /**
     * Only setState writes it and nextGuard returns it; the parser does not read it.
     */
    private static int state;

    private final String text;
    /**
     * Index of the next unread character; each read method starts here and leaves it just past
     * what it consumed.
     */
    private int pos;

    private JsonBinder(String text) {
        this.text = text;
    }

    public static void setState(int value) {
        state = value;
    }

    public static int nextGuard() {
        return state;
    }

    public static <T> T fromJson(String json, Class<T> type) throws JsonException {
        if (json == null) {
            throw new JsonException("No JSON text");
        }
        JsonBinder parser = new JsonBinder(json);
        Object value;
        try {
            value = parser.readValue();
            parser.skipSpace();
            // Only trailing whitespace may follow the value, so "{} x" fails here while "{} "
            // passes.
            if (parser.pos < json.length()) {
                throw parser.error("Text after the JSON value");
            }
        } catch (IndexOutOfBoundsException ex) {
            throw new JsonException("JSON text ends early", ex);
        }
        // A top-level array or scalar such as [1] parses but is rejected here.
        if (!(value instanceof Map)) {
            throw new JsonException("JSON text is no object");
        }
        return bind((Map<?, ?>) value, type);
    }

    private static <T> T bind(Map<?, ?> members, Class<T> type) throws JsonException {
        try {
            // The type needs a no-argument constructor, which may be private; without one, the
            // NoSuchMethodException becomes a JsonException below.
            java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            T bean = ctor.newInstance();
            // Walking up to Object also sets inherited fields; a field with no member of its name
            // keeps the value the constructor gave it.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || !members.containsKey(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(bean, convert(members.get(field.getName()), field.getType(), field.getName()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException | RuntimeException ex) {
            throw new JsonException("Cannot bind JSON to " + type.getName(), ex);
        }
    }

    /**
     * The checks run in order, so a String field takes any value's toString (5 gives "5", a nested
     * object its map text), and null fits only non-primitive fields.
     */
    private static Object convert(Object value, Class<?> type, String name) throws JsonException {
        if (value == null) {
            if (type.isPrimitive()) {
                throw new JsonException("null for " + name);
            }
            return null;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            // Narrowing follows the Number methods: 2.5 into a long gives 2, and 3000000000 into
            // an int keeps the low 32 bits, giving -1294967296.
            if (type == long.class || type == Long.class) {
                return n.longValue();
            }
            if (type == int.class || type == Integer.class) {
                return n.intValue();
            }
            if (type == double.class || type == Double.class) {
                return n.doubleValue();
            }
        }
        if (value instanceof Boolean && (type == boolean.class || type == Boolean.class)) {
            return value;
        }
        // Only fields whose type implements JsonBean get a nested object bound; a Map field
        // receives the LinkedHashMap itself through the isInstance check below.
        if (value instanceof Map && JsonBean.class.isAssignableFrom(type)) {
            return bind((Map<?, ?>) value, type);
        }
        // Covers List, Map and Object fields; other mismatches, such as a number into a float
        // field, end in the exception.
        if (type.isInstance(value)) {
            return value;
        }
        throw new JsonException("Member " + name + " does not fit " + type.getSimpleName());
    }

    private JsonException error(String message) {
        return new JsonException(message + " at " + this.pos);
    }

    private void skipSpace() {
        while (this.pos < this.text.length() && Character.isWhitespace(this.text.charAt(this.pos))) {
            this.pos++;
        }
    }

    private Object readValue() throws JsonException {
        skipSpace();
        char c = this.text.charAt(this.pos);
        switch (c) {
        case '{':
            return readObject();
        case '[':
            return readArray();
        case '"':
            return readString();
        case 't':
            return readWord("true", Boolean.TRUE);
        case 'f':
            return readWord("false", Boolean.FALSE);
        case 'n':
            return readWord("null", null);
        default:
            // An unexpected character such as '}' reads as an empty token, which Long.valueOf
            // rejects, giving "Bad number ''".
            return readNumber();
        }
    }

    private Map<String, Object> readObject() throws JsonException {
        Map<String, Object> members = new LinkedHashMap<>();
        this.pos++;
        skipSpace();
        // The empty object needs its own check because the loop requires a member name first; for
        // the same reason, {"a":1,} fails with "Member name expected".
        if (this.text.charAt(this.pos) == '}') {
            this.pos++;
            return members;
        }
        while (true) {
            skipSpace();
            if (this.text.charAt(this.pos) != '"') {
                throw error("Member name expected");
            }
            String name = readString();
            skipSpace();
            if (this.text.charAt(this.pos++) != ':') {
                throw error("':' expected");
            }
            // A repeated name keeps the last value, at the map position of its first appearance.
            members.put(name, readValue());
            skipSpace();
            // The post-increment consumes the separator before it is checked, so an error position
            // points just after it.
            char c = this.text.charAt(this.pos++);
            if (c == '}') {
                return members;
            }
            if (c != ',') {
                throw error("',' or '}' expected");
            }
        }
    }

    private List<Object> readArray() throws JsonException {
        List<Object> items = new ArrayList<>();
        this.pos++;
        skipSpace();
        // Same empty case as in readObject; [1,] then fails in readValue at the ']' as a bad
        // number.
        if (this.text.charAt(this.pos) == ']') {
            this.pos++;
            return items;
        }
        while (true) {
            items.add(readValue());
            skipSpace();
            char c = this.text.charAt(this.pos++);
            if (c == ']') {
                return items;
            }
            if (c != ',') {
                throw error("',' or ']' expected");
            }
        }
    }

    private String readString() throws JsonException {
        StringBuilder sb = new StringBuilder();
        this.pos++;
        while (true) {
            char c = this.text.charAt(this.pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = this.text.charAt(this.pos++);
            switch (e) {
            case 'b': sb.append('\b'); break;
            case 'f': sb.append('\f'); break;
            case 'n': sb.append('\n'); break;
            case 'r': sb.append('\r'); break;
            case 't': sb.append('\t'); break;
            case 'u':
                try {
                    // Takes exactly four hex digits and casts them to char, so a surrogate pair
                    // arrives as two escapes appended separately; fewer than four characters left
                    // raises IndexOutOfBoundsException.
                    sb.append((char) Integer.parseInt(this.text.substring(this.pos, this.pos + 4), 16));
                } catch (NumberFormatException ex) {
                    throw error("Bad unicode escape");
                }
                this.pos += 4;
                break;
            // Any other escaped character, including a quote, a backslash or a slash, is kept as
            // it is.
            default: sb.append(e); break;
            }
        }
    }

    private Object readWord(String word, Object value) throws JsonException {
        // Only the prefix is matched, so trueX reads as true and the X is rejected by the caller's
        // next check.
        if (!this.text.startsWith(word, this.pos)) {
            throw error("Unknown value");
        }
        this.pos += word.length();
        return value;
    }

    private Number readNumber() throws JsonException {
        int start = this.pos;
        // Collects the longest run of number characters without checking their order; a token like
        // 1-2 is then rejected by the parse.
        while (this.pos < this.text.length() && "+-0123456789.eE".indexOf(this.text.charAt(this.pos)) >= 0) {
            this.pos++;
        }
        String number = this.text.substring(start, this.pos);
        try {
            // Without '.', 'e' or 'E' the token is a Long, so 12 gives 12L while 1e3 gives 1000.0;
            // an integer beyond long range fails as a bad number.
            if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0) {
                return Long.valueOf(number);
            }
            return Double.valueOf(number);
        } catch (NumberFormatException ex) {
            throw error("Bad number '" + number + "'");
        }
    }
}
