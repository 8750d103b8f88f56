/*
 * Abstracts how a Snoozer is built from a duration, a recurrence flag, an initial delay and a
 * task.
 */
package obtator.jutils.thread;

public interface SnoozerFactory {
    public Snoozer createSnoozer(int duration, boolean recurring, int initialDelay,
            Runnable task);
}
