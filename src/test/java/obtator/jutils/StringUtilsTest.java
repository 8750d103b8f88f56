package obtator.jutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

    @Test
    void runTaskRunsDirectlyWhenCalledOnTheEventThread() throws Exception {
        AtomicBoolean ranInline = new AtomicBoolean();
        SwingUtilities.invokeAndWait(() -> {
            AtomicBoolean ran = new AtomicBoolean();
            StringUtils.runTask(() -> ran.set(true));
            ranInline.set(ran.get());
        });
        assertTrue(ranInline.get());
    }

    @Test
    void formatFillsNumberedPlaceholders() {
        assertEquals("A code was sent to x 555.", StringUtils.format("A code was sent to {0} {1}.", "x", "555"));
        assertEquals("left {1}", StringUtils.format("left {1}", "only"));
    }
}
