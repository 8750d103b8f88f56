/*
 * Timer task that has its owning TimedCache evict stale entries on each scheduled run.
 */
package obtator.jutils.thread;

import java.util.TimerTask;

class CleanupTask extends TimerTask {
    final TimedCache owner;
    CleanupTask(TimedCache owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        TimedCache.runCleanup(owner);
    }
}
