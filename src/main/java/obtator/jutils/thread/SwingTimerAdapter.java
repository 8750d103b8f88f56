/*
 * Implements SnoozerTimer over a javax.swing.Timer by forwarding each call to it; TimerFactory
 * picks this adapter when its enabled flag is false. setCoalesce is accepted but does nothing, so
 * the Swing timer keeps its default of coalescing events.
 */
package obtator.jutils.thread;

import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Adapter over a javax.swing.Timer.
 */
public class SwingTimerAdapter implements SnoozerTimer {
    private final Timer timer;

    public SwingTimerAdapter(int delayMillis, ActionListener listener) {
        // The Swing timer calls the listener on the event dispatch thread; delay and initial delay
        // both start at delayMillis.
        timer = new Timer(delayMillis, listener);
    }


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
        // Swing throws IllegalArgumentException for a negative delay, as QueuedTimer does.
        timer.setDelay(delay);
    }


    @Override
    public void removeActionListener(ActionListener listener) {
        timer.removeActionListener(listener);
    }

    @Override
    public void setCoalesce(boolean flag) {
        // ignore
    }

    @Override
    public void start() {
        timer.start();
    }

    @Override
    public void restart() {
        // Swing cancels pending firings and starts again from the initial delay.
        timer.restart();
    }

    @Override
    public void stop() {
        timer.stop();
    }

}
