/*
 * Runnable that a QueuedTimer hands to the AWT event thread. In the path where
 * Snoozer.getHandlers() returns null, it calls the timer's listener only while the timer is still
 * pending, then each live member of the timer's coarse group, and finally resets the timer.
 * Exceptions from listeners are logged through AppLog and do not stop the remaining members from
 * running. With coarse timing enabled, each run is also logged.
 */
package obtator.jutils.thread;

import java.awt.event.ActionListener;
import java.util.List;

import obtator.jutils.AppLog;
import obtator.jutils.Handler;

class TimerFireTask implements Runnable {

    final QueuedTimer timer;

    TimerFireTask(QueuedTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        Handler[] handlers = Snoozer.getHandlers();
        boolean coarseEnabled = QueuedTimer.getCoarseEnabled();
        boolean fire = coarseEnabled;
        if (handlers == null) {
            if (coarseEnabled) {
                AppLog.logInfo("Timer ringing: " + timer);
            }
            // Only a pending timer fires; one that stop() reset after the hand-off is skipped, and
            // reset() is not called again.
            fire = QueuedTimer.isPending(timer);
        }
        if (!fire)
            return;
        ActionListener listener = QueuedTimer.getListener(timer);
        if (handlers == null) {
            if (listener != null)
                try {
                    // Listeners receive a null event.
                    listener.actionPerformed(null);
                } catch (Exception e) {
                    AppLog.logErrorThrowable(e);
                }

            // Group members run after the group timer's own listener, in list order.
            fireCoarseTimers();
        }

        // Reset last: this clears pending so the next scheduleFire can hand off again, and drops
        // the group list.
        timer.reset();
    }

    /**
     * Runs the coarse timers grouped under this timer, after its main task.
     */
    private void fireCoarseTimers() {
        Handler[] handlers = Snoozer.getHandlers();
        List<QueuedTimer> coarseTasks = QueuedTimer.getCoarseTimers(timer);
        if (coarseTasks != null && handlers == null)
            for (int i = 0; i < coarseTasks.size(); ++i) {
                QueuedTimer c = coarseTasks.get(i);
                // Null slots and stale members, meaning those that were stopped or have already
                // run, are skipped.
                if (c != null && !QueuedTimer.isStale(c)) {
                    try {
                        ActionListener listener = QueuedTimer.getListener(c);
                        if (listener != null)
                            listener.actionPerformed(null);
                    } catch (Exception e) {
                        AppLog.logErrorThrowable(e);
                    }
                    // Resetting a member marks it stale, so a later run of the same group skips it
                    // and joinCoarseGroup can reuse its slot.
                    c.reset();
                }
            }
    }
}
