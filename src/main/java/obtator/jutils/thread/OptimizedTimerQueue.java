package obtator.jutils.thread;

import java.util.ArrayList;
import java.util.List;

import obtator.jutils.AppLog;
import obtator.jutils.NamedThread;

/**
 * One daemon thread for all {@link QueuedTimer}s: it waits for the earliest expiry, lets the
 * timer post its firing to the event dispatch thread, and schedules a repeating timer again after
 * its delay. With coarse timers enabled, a coalescable one-shot timer that expires close to a
 * queued one joins that timer's group instead of being queued itself.
 */
final class OptimizedTimerQueue implements Runnable {

    private static final OptimizedTimerQueue INSTANCE = new OptimizedTimerQueue();

    /**
     * Timers ordered by expiry; a timer's expiry only changes while it is out of this list.
     */
    private final List<QueuedTimer> queue = new ArrayList<>();

    private OptimizedTimerQueue() {
        NamedThread thread = new NamedThread(this, "TimerQueue");
        thread.setDaemon(true);
        thread.start();
    }

    static OptimizedTimerQueue getInstance() {
        return INSTANCE;
    }

    synchronized void schedule(QueuedTimer timer, long expiresAt) {
        this.queue.remove(timer);
        timer.setExpiresAt(expiresAt);
        timer.setRunning(true);
        if (QueuedTimer.getCoarseEnabled() && timer.isCoalescable() && joinGroup(timer, expiresAt)) {
            return;
        }
        insert(timer);
        notifyAll();
    }

    synchronized void remove(QueuedTimer timer) {
        if (this.queue.remove(timer)) {
            notifyAll();
        }
        timer.setRunning(false);
    }

    private void insert(QueuedTimer timer) {
        int i = 0;
        while (i < this.queue.size() && this.queue.get(i).getExpiresAt() <= timer.getExpiresAt()) {
            i++;
        }
        this.queue.add(i, timer);
    }

    /**
     * Puts the timer into the group of a queued timer that expires within the timer's own allowed
     * delay; the group is queued in that timer's place.
     */
    private boolean joinGroup(QueuedTimer timer, long expiresAt) {
        int allowed = timer.getActionDelay();
        for (int i = 0; i < this.queue.size(); i++) {
            QueuedTimer queued = this.queue.get(i);
            long expiry = queued.getExpiresAt();
            if (queued != timer && queued.isCoalescable() && expiry >= expiresAt && expiry - expiresAt <= allowed) {
                QueuedTimer group = queued.joinCoarseGroup(timer);
                if (group == null) {
                    continue;
                }
                if (group != queued) {
                    group.setExpiresAt(expiry);
                    group.setRunning(true);
                    queued.setCoarseParent(group);
                    this.queue.set(i, group);
                }
                timer.setCoarseParent(group);
                return true;
            }
        }
        return false;
    }

    @Override
    public void run() {
        while (true) {
            QueuedTimer due;
            synchronized (this) {
                try {
                    if (this.queue.isEmpty()) {
                        wait();
                        continue;
                    }
                    long wait = this.queue.get(0).getExpiresAt() - System.currentTimeMillis();
                    if (wait > 0) {
                        wait(wait);
                        continue;
                    }
                } catch (InterruptedException ex) {
                    return;
                }
                due = this.queue.remove(0);
                if (due.isRepeats()) {
                    due.setExpiresAt(System.currentTimeMillis() + Math.max(1, due.getDelay()));
                    insert(due);
                } else {
                    due.setRunning(false);
                }
            }
            try {
                due.scheduleFire();
            } catch (RuntimeException ex) {
                AppLog.logErrorThrowable(ex);
            }
        }
    }
}
