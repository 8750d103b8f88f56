/*
 * Implements SnoozerTimer on top of the OptimizedTimerQueue singleton: start() schedules the timer
 * at the current time plus its initial delay, and stop() removes it and clears its firing state.
 * When scheduleFire() is called, the timer's TimerFireTask is handed to the AWT event thread,
 * either through invokeLater or, with coalescing on, as a RunnableEvent posted to the system event
 * queue. The pending flag blocks a second hand-off until reset() runs after the task.
 * joinCoarseGroup gathers up to MAX_COARSE_TIMERS timers under one group timer, whose fire task
 * runs each non-stale member after its own listener. Several methods branch on whether
 * Snoozer.getHandlers() returns null, and the behaviour described here is the null branch.
 */
package obtator.jutils.thread;

import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import obtator.jutils.AppLog;
import obtator.jutils.Handler;

/**
 * Timer scheduled on the OptimizedTimerQueue whose listener is fired on the AWT event
 * thread. Timers can be joined into coarse groups that fire together. Use
 * SnoozerTimerWrapper to interface with this.
 */
public class QueuedTimer implements SnoozerTimer {

    /**
     * Capacity of a coarse group, counting the timer that started it; once it is reached,
     * joinCoarseGroup can only reuse the slots of stale members.
     */
    private static final int MAX_COARSE_TIMERS = 10;

    /**
     * Static, so one switch covers every timer; TimerFireTask reads it through getCoarseEnabled,
     * and in the null-handlers path it only decides whether each firing is logged.
     */
    private static boolean coarseEnabled;

    private ActionListener listener;
    /**
     * Set when the fire task is handed to the event thread and cleared by reset(), so a second
     * scheduleFire before the task ran does not dispatch it twice; TimerFireTask also skips the
     * listener when this is false.
     */
    private boolean pending;
    private int initialDelay;
    private int delay;

    private boolean repeats = true;
    private volatile boolean coalesce;
    /**
     * Built once in the constructor and reused for every firing, so the same Runnable is queued
     * each time.
     */
    private Runnable fireTask;

    // one-shot timers with a Delayed listener can join a coarse group
    public boolean isCoalescable() {
        // CoarseTimer overrides this to always return true.
        Handler[] handlers = Snoozer.getHandlers();
        return (handlers != null ? repeats
                : !repeats && listener instanceof Delayed);
    }

    public int getActionDelay() {
        // Precondition: the listener must be a Delayed, as isCoalescable checks; otherwise the
        // cast throws ClassCastException.
        return ((Delayed) listener).getDelay();
    }

    // when set, firing posts an event instead of using invokeLater
    @Override
    public void setCoalesce(boolean flag) {
        coalesce = flag;
    }

    /**
     * expiry time in milliseconds
     */
    private long expiresAt;
    /**
     * Changed only through setRunning; isRunning and toString read it.
     */
    private boolean running;
    private QueuedTimer coarseParent;

    final long getExpiresAt() {
        return expiresAt;
    }

    final QueuedTimer getCoarseParent() {
        return coarseParent;
    }

    final void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    final void setRunning(boolean running) {
        this.running = running;
    }

    final void setCoarseParent(QueuedTimer coarseParent) {
        this.coarseParent = coarseParent;
    }

    /**
     * Affects every QueuedTimer at once, since the flag is static.
     */
    public static final void setCoarseEnabled(boolean flag) {
        coarseEnabled = flag;
    }

    /**
     * stale timers will be replaced by new ones in the coarse timer
     */
    private volatile boolean stale;
    /**
     * Non-null only on a group timer built by joinCoarseGroup, with the timer that started the
     * group at index 0; reset() drops it, so a group lasts until its fire task runs or it is
     * stopped.
     */
    private List<QueuedTimer> coarseTimers;

    /**
     * Delay and initial delay both start at delayMillis, and repeats starts out true.
     */
    public QueuedTimer(int delayMillis, ActionListener l) {
        this.delay = delayMillis;
        this.initialDelay = delayMillis;
        this.fireTask = new TimerFireTask(this);
        this.listener = l;
    }

    private OptimizedTimerQueue getQueue() {
        return OptimizedTimerQueue.getInstance();
    }

    @Override
    public void removeActionListener(ActionListener listener) {
        Handler[] handlers = Snoozer.getHandlers();
        // Only one listener is held: removing when none is set is a silent no-op, and removing a
        // different listener leaves the current one in place and logs a warning.
        if (handlers == null && this.listener == null)
            return;
        if (this.listener == listener) {
            this.listener = null;
            if (handlers == null)
                return;
        }
        AppLog.logWarning("Multiple listeners are not supported:" + this.listener
                + " vs remove:" + listener);
    }

    @Override
    public void setDelay(int delay) {
        if (Snoozer.getHandlers() != null)
            return;

        // Zero is accepted; a negative value throws before anything changes.
        if (delay >= 0) {
            this.delay = delay;
        } else {
            throw new IllegalArgumentException("Invalid delay: " + delay);
        }
    }

    @Override
    public int getDelay() {
        return delay;
    }

    @Override
    public void setInitialDelay(int initialDelay) {
        if (Snoozer.getHandlers() != null)
            return;
        if (initialDelay >= 0) {
            this.initialDelay = initialDelay;
        } else {
            throw new IllegalArgumentException("Invalid initial delay: " + initialDelay);
        }
    }

    @Override
    public int getInitialDelay() {
        return initialDelay;
    }

    @Override
    public void setRepeats(boolean flag) {
        repeats = flag;
    }

    @Override
    public boolean isRepeats() {
        return repeats;
    }

    @Override
    public void start() {
        // Expiry is absolute wall-clock time: an initial delay of 500 at time 10000 schedules the
        // timer for 10500.
        getQueue().schedule(this, System.currentTimeMillis() + getInitialDelay());
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void stop() {
        // Removing from the queue and then calling reset() marks this timer stale, so a group that
        // still lists it skips it and may hand its slot to a new joiner.
        getQueue().remove(this);
        reset();
        coarseParent = null;
    }

    @Override
    public void restart() {
        // start() schedules by the initial delay, not the repeat delay.
        stop();
        start();
    }

    // called by timer after the associated task has been run, or from stop()
    synchronized void reset() {
        // Clearing pending allows the next scheduleFire, setting stale marks this timer as
        // replaceable in any group that lists it, and dropping coarseTimers ends its own group.
        pending = false;
        stale = true;
        coarseTimers = null;
    }


    synchronized void scheduleFire() {
        Handler[] handlers = Snoozer.getHandlers();
        boolean postEvent = pending;
        if (handlers == null) {
            // A second call before the fire task has run and called reset() is ignored, so at most
            // one hand-off is outstanding.
            if (pending)
                return;

            pending = true; // cleared by reset() after the task ran
            postEvent = coalesce;
        }

        if (postEvent) {
            Toolkit tk = Toolkit.getDefaultToolkit();
            tk.getSystemEventQueue().postEvent(
                    new RunnableEvent(tk, fireTask));
            if (handlers == null)
                return;
        }
        // Default null-handlers path: invokeLater queues fireTask to run on the AWT event thread.
        SwingUtilities.invokeLater(fireTask);
    }

    /**
     * Returns the group timer that t now belongs to, or null when the group is full and has no
     * stale member; called on a timer without a group it wraps this timer in a new CoarseTimer,
     * and called on a group timer it adds to that group.
     */
    public QueuedTimer joinCoarseGroup(QueuedTimer t) {
        Handler[] handlers = Snoozer.getHandlers();
        QueuedTimer task = this;
        if (handlers == null && task.coarseTimers == null) {
            // group timer holding this timer and the ones joining it
            task = new CoarseTimer(this, 0, null);
            task.setRepeats(false);
            task.coarseTimers = new ArrayList<QueuedTimer>(MAX_COARSE_TIMERS);
            // adds itself to coarse tasks
            task.coarseTimers.add(this);
        }

        List<QueuedTimer> coarseTasks = task.coarseTimers;

        int size = coarseTasks.size();
        if (handlers == null) {
            // A new group holds only this timer, so nine joiners fit before the size reaches 10.
            if (size < MAX_COARSE_TIMERS) {
                coarseTasks.add(t);
                return task;
            }
            // Restarting the scan at 0 makes the loop below check every slot, including the
            // starting timer at index 0.
            size = 0;
        }
        // a full group reuses the slot of a stale timer, null if there is none
        for (int i = size; i < coarseTasks.size(); ++i) {
            QueuedTimer c = coarseTasks.get(i);
            if (handlers != null)
                return c;
            if (c.stale) {
                coarseTasks.set(i, t);
                return task;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("OptimizedTimer ").append(super.toString());
        Handler[] handlers = Snoozer.getHandlers();
        // In the null-handlers path the text looks like "OptimizedTimer QueuedTimer@1a2b
        // expires:10500/R action:<listener> coarseTimers:3 first:<timer>".
        b.append(" expires:").append(expiresAt);
        String state = "/";
        if (handlers == null) {
            b.append(state);
            state = running ? "R" : "nr";
        }
        b.append(state);
        b.append(" action:");
        b.append(listener);
        List coarse = coarseTimers;
        if (handlers != null || coarse != null) {
            if (handlers == null)
                b.append(" coarseTimers:" + coarse.size());
            if (!coarse.isEmpty())
                b.append(" first:" + coarse.get(0));
        }
        String text = b.toString();
        if (handlers != null)
            Handler.setHandlers(new Handler[4]);
        return text;
    }


    static boolean getCoarseEnabled() {
        return coarseEnabled;
    }


    /**
     * Package-level static accessors that let TimerFireTask read the private state of the timer it
     * fires.
     */
    static boolean isPending(QueuedTimer timer) {
        return timer.pending;
    }


    static ActionListener getListener(QueuedTimer timer) {
        return timer.listener;
    }


    static List getCoarseTimers(QueuedTimer timer) {
        return timer.coarseTimers;
    }


    static boolean isStale(QueuedTimer timer) {
        return timer.stale;
    }

}
