package obtator.jutils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

    @Test
    void runAndWaitReturnsOnlyAfterTheTaskRanOnTheEventThread() {
        AtomicBoolean ran = new AtomicBoolean();
        AtomicBoolean onEdt = new AtomicBoolean();
        StringUtils.runAndWait(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            onEdt.set(SwingUtilities.isEventDispatchThread());
            ran.set(true);
        });
        assertTrue(ran.get());
        assertTrue(onEdt.get());
    }
}
