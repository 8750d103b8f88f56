package obtator.jutils.thread;

import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import obtator.jutils.AppLog;

/**
 * A snoozer whose task runs on the event dispatch thread after the start delay, and again every
 * repeat delay when one is given ({@link Snoozer#unspecified} for a single run).
 */
public class AwtSnoozer extends Snoozer {

    private final Runnable task;
    private final SnoozerTimer timer;
    private volatile boolean cancelled;
    private volatile boolean daemon;

    public AwtSnoozer(Runnable task, int startDelay, boolean daemon, int repeatDelay) {
        this.task = task;
        this.daemon = daemon;
        boolean repeats = repeatDelay != unspecified;
        ActionListener listener;
        if (task instanceof Delayed) {
            listener = new RepeatingSnoozeListener(this);
        } else if (repeats) {
            listener = new SnoozeListener(this, repeatDelay);
        } else {
            listener = new SnoozeTaskListener(this);
        }
        this.timer = new SnoozerTimerWrapper(this, repeats ? repeatDelay : startDelay, listener);
        this.timer.setInitialDelay(Math.max(0, startDelay));
        this.timer.setRepeats(repeats);
        this.timer.start();
    }

    static Runnable getTask(AwtSnoozer snoozer) {
        return snoozer.task;
    }

    static SnoozerTimer getTimer(AwtSnoozer snoozer) {
        return snoozer.timer;
    }

    @Override
    public void setDelays(int startDelay, int finishDelay) {
        this.timer.setInitialDelay(startDelay);
        if (finishDelay != unspecified) {
            this.timer.setDelay(finishDelay);
        }
    }

    /**
     * The delay between runs of a repeating snoozer, else the delay before its single run.
     */
    @Override
    public void setDelay(int delay) {
        if (this.timer.isRepeats()) {
            this.timer.setDelay(delay);
        } else {
            this.timer.setInitialDelay(delay);
        }
    }

    @Override
    public void setDaemon(boolean isDaemon) {
        this.daemon = isDaemon;
    }

    public boolean isDaemon() {
        return this.daemon;
    }

    /**
     * Waits until a single-run task has run or the snoozer was cancelled; a repeating snoozer is
     * waited for until it is cancelled. Returns at once on the event dispatch thread, which runs
     * the task and so cannot wait for it.
     */
    @Override
    public void awaitCompletion() {
        if (SwingUtilities.isEventDispatchThread()) {
            return;
        }
        while (!this.cancelled && this.timer.isRunning()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        if (!this.cancelled) {
            // the firing was posted to the event queue before this, so it has run once this has
            try {
                SwingUtilities.invokeAndWait(() -> { });
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException ex) {
                AppLog.logErrorThrowable(ex);
            }
        }
    }

    @Override
    public void cancel() {
        this.cancelled = true;
        this.timer.stop();
    }

    /**
     * Starts the snoozer again from its start delay, also after a cancel.
     */
    @Override
    public void resume() {
        this.cancelled = false;
        this.timer.restart();
    }

    @Override
    public String toString() {
        return "AwtSnoozer[" + this.task + "]";
    }
}
