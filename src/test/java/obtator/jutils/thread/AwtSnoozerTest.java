package obtator.jutils.thread;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class AwtSnoozerTest {

    @Test
    void snoozerRunsItsTaskOnTheEventThreadAfterTheDelay() throws InterruptedException {
        CountDownLatch ran = new CountDownLatch(1);
        AtomicBoolean onEdt = new AtomicBoolean();
        long start = System.nanoTime();
        Snoozer.submitDaemon(100, () -> {
            onEdt.set(SwingUtilities.isEventDispatchThread());
            ran.countDown();
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(onEdt.get());
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) >= 90);
    }

    @Test
    void cancelledSnoozerDoesNotRun() throws InterruptedException {
        AtomicBoolean ran = new AtomicBoolean();
        Snoozer s = Snoozer.submitDaemon(200, () -> ran.set(true));
        s.cancel();
        Thread.sleep(400);
        SwingUtilities.invokeLater(() -> { });
        assertFalse(ran.get());
    }

    @Test
    void awaitCompletionReturnsAfterTheTaskRan() {
        AtomicBoolean ran = new AtomicBoolean();
        Snoozer s = Snoozer.submit(50, () -> ran.set(true));
        s.awaitCompletion();
        assertTrue(ran.get());
    }
}
