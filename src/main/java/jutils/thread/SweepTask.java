package jutils.thread;

import jutils.async.CancellableTask;

/**
 * Trims its cache each time the scheduler runs it.
 */
final class SweepTask extends CancellableTask {
    private final TimedCache cache;

    SweepTask(TimedCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        TimedCache.trimNow(this.cache);
    }
}
