/*
 * Splits the payload into items once, in the constructor, and keeps them in insertion order; every
 * lookup reads that fixed map, and getInt falls back to the default when a key is missing or its
 * trimmed value is not an int.
 */
package obtator.jutils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "key=value" items of an authentication start payload, split by a delimiter. Items without
 * '=' are ignored; a later key wins.
 */
public class AuthHeader {
    private final Map<String, String> items = new LinkedHashMap<>();

    public AuthHeader(String data, String delimiter) {
        if (data == null || delimiter == null || delimiter.isEmpty()) {
            return;
        }
        int start = 0;
        // The loop runs while start equals the length, so a trailing delimiter yields one empty
        // item, which has no '=' and is skipped: "a=1;" gives "a=1", then "" at start 4.
        while (start <= data.length()) {
            int end = data.indexOf(delimiter, start);
            if (end < 0) {
                end = data.length();
            }
            String item = data.substring(start, end);
            // The split is at the first '=', so "k=a=b" stores key "k" with value "a=b", and "=x"
            // stores an empty key.
            int eq = item.indexOf('=');
            if (eq >= 0) {
                this.items.put(item.substring(0, eq), item.substring(eq + 1));
            }
            start = end + delimiter.length();
        }
    }

    public boolean has(String key) {
        return this.items.containsKey(key);
    }

    public String get(String key) {
        return this.items.get(key);
    }

    public int getInt(String key, int defaultValue) {
        String value = this.items.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public boolean hasProtocolVersion() {
        return has("pv");
    }

    public String getProtocolVersion() {
        return get("pv");
    }

    @Override
    public String toString() {
        return this.items.toString();
    }
}
