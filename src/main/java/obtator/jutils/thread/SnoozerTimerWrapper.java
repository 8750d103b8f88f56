/*
 * Wraps the SnoozerTimer that TimerFactory.createTimer builds for an AwtSnoozer and forwards calls
 * to it, keeping the snoozer and the construction delay alongside. Its only added behaviour is in
 * restart(), which for a repeating timer first puts the delay back to the construction value.
 */
package obtator.jutils.thread;

import java.awt.event.ActionListener;

import obtator.jutils.Handler;

/**
 * A timer that delegates to the timer made by TimerFactory.
 */
class SnoozerTimerWrapper implements SnoozerTimer {
    final AwtSnoozer snoozer;
    private final SnoozerTimer timer;

    /**
     * Saved so restart() can undo delay changes made since construction.
     */
    private final int delay;

    @Override
    public boolean isRepeats() {
        return timer.isRepeats();
    }

    @Override
    public int getDelay() {
        return timer.getDelay();
    }

    @Override
    public int getInitialDelay() {
        return timer.getInitialDelay();
    }

    @Override
    public boolean isRunning() {
        return timer.isRunning();
    }

    @Override
    public void setRepeats(boolean repeat) {
        timer.setRepeats(repeat);
    }

    @Override
    public void setInitialDelay(int initialDelay) {
        timer.setInitialDelay(initialDelay);
    }

    @Override
    public void setDelay(int delay) {
        timer.setDelay(delay);
    }


    @Override
    public void removeActionListener(ActionListener listener) {
        timer.removeActionListener(listener);
    }

    @Override
    public void setCoalesce(boolean flag) {
        timer.setCoalesce(flag);
    }

    @Override
    public void start() {
        timer.start();
    }

    @Override
    public void stop() {
        timer.stop();
    }


    public SnoozerTimerWrapper(AwtSnoozer snoozer, int delayMillis, ActionListener al) {
        this.snoozer = snoozer;
        // With TimerFactory.enabled set to true this is a QueuedTimer.
        timer = TimerFactory.createTimer(delayMillis, al);
        // delay restored when a repeating timer is restarted
        this.delay = delayMillis;
    }

    @Override
    public void restart() {
        Handler[] handlers = Snoozer.getHandlers();
        SnoozerTimer timerUsed = timer;

        if (handlers == null) {
            boolean isCoarse = timerUsed.isRepeats();
            // A one-shot timer keeps whatever delay was set last.
            if (isCoarse) {
                // restore the delay given at construction
                timerUsed.setDelay(delay);
            }
            timerUsed = timer;
        }

        // For a QueuedTimer, restart() is stop() then start(), which schedules by the initial
        // delay rather than the restored delay.
        timerUsed.restart();
    }
}
