/*
 * Builds Snoozer instances backed by AwtSnoozer, passing the task first and then the duration,
 * recurring flag and initial delay.
 */
package obtator.jutils.thread;

import mivalia.DontObfuscate;

public class AwtSnoozerFactory implements SnoozerFactory, DontObfuscate {

    @Override
    public Snoozer createSnoozer(int duration, boolean recurring, int initialDelay,
            Runnable task) {
        return new AwtSnoozer(task, duration, recurring, initialDelay);
    }
}
