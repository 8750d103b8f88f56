package obtator.jutils;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * Null-safe array and collection helpers.
 */
public class CollectionUtils {

    /**
     * True when the array holds an element equal to the value; false for a null array.
     */
    public static <T> boolean contains(T[] array, T value) {
        if (array != null) {
            for (T t : array) {
                if (Objects.equals(t, value)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static <T> boolean contains2(T[] array, T value) {
        return contains(array, value);
    }

    public static boolean isNullOrEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /**
     * Sends the title and one "key = value" line per entry to the listener.
     */
    public static void logMap(Map<?, ?> map, String title, FileAccessor.Listener listener) {
        listener.onLine(title + " (" + map.size() + " entries)");
        for (Map.Entry<?, ?> e : map.entrySet()) {
            listener.onLine("  " + e.getKey() + " = " + e.getValue());
        }
    }
}
