package jutils.async;

import java.util.Date;

/**
 * Runs {@link CancellableTask}s once or repeatedly, with the methods of {@link java.util.Timer}.
 */
public interface Scheduler {

    void cancel();

    int purge();

    void schedule(CancellableTask task, long delay);

    void schedule(CancellableTask task, long delay, long period);

    void schedule(CancellableTask task, Date time);

    void schedule(CancellableTask task, Date firstTime, long period);

    void scheduleAtFixedRate(CancellableTask task, long delay, long period);

    void scheduleAtFixedRate(CancellableTask task, Date firstTime, long period);
}
