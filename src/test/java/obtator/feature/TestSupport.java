package obtator.feature;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/** Shared by the features tests: waiting for a state and finding components in their windows. */
public final class TestSupport {

    private TestSupport() {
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
