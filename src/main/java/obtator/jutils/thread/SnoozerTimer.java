package obtator.jutils.thread;

import java.awt.event.ActionListener;

/**
 * A timer that fires its action listener on the event dispatch thread, with the members of
 * javax.swing.Timer that the snoozers use.
 */
public interface SnoozerTimer {

    boolean isRepeats();

    int getDelay();

    int getInitialDelay();

    boolean isRunning();

    void setRepeats(boolean repeat);

    void setInitialDelay(int initialDelay);

    void setDelay(int delay);

    void removeActionListener(ActionListener listener);

    void setCoalesce(boolean flag);

    void start();

    void stop();

    void restart();
}
