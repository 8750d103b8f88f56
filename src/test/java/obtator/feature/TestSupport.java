package obtator.feature;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/**
 * Shared by the tests: waiting for a state, finding components in their windows, and the answer
 * of a proxy to a method it does not script.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** What a proxy returns from a method the test does not script: false, 0 or null. */
    public static Object defaultValue(final Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        return null;
    }

    /** Waits (at most 20 s, letting the event thread run) until the condition holds, else fails. */
    public static void await(final BooleanSupplier condition) throws Exception {
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            SwingUtilities.invokeAndWait(() -> { });
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The first component of the type, breadth first below the root; null when there is none. */
    public static <T> T first(final Container root, final Class<T> type) {
        final Deque<Component> todo = new ArrayDeque<>(Arrays.asList(root.getComponents()));
        while (!todo.isEmpty()) {
            final Component c = todo.pop();
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                todo.addAll(Arrays.asList(((Container) c).getComponents()));
            }
        }
        return null;
    }
}
