/*
 * Counts the latch down once when run, releasing a thread waiting for this task to execute.
 */
package obtator.trader.common;

import java.util.concurrent.CountDownLatch;

final class FxStartupRunnable implements Runnable {
    final CountDownLatch latch;

    FxStartupRunnable(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void run() {
        latch.countDown();
    }
}
