package obtator.jutils.thread;

/**
 * A task that tells how long its firing may be put off, so a one-shot timer running it can fire
 * together with others (see QueuedTimer.isCoalescable).
 */
public interface Delayed extends Runnable {

    int getDelay();

    @Override
    void run();
}
