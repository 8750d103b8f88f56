package obtator.jutils.thread;

import java.awt.event.ActionListener;

public class TimerFactory {

    // if set to false, creates a Swing timer adapter instead
    public static final boolean enabled = true;

    public static SnoozerTimer createTimer(int delayMillis, ActionListener al) {
        // Since enabled is a constant true, every timer made here is a QueuedTimer.
        if (enabled)
            return new QueuedTimer(delayMillis, al);
        else
            return new SwingTimerAdapter(delayMillis, al);
    }

}
