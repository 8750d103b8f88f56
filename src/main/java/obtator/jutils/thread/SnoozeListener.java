/*
 * An action listener that runs an AwtSnoozer's task and then sets the snoozer's timer delay back
 * to the value it was built with, so any delay change the task makes is undone after each firing.
 */
package obtator.jutils.thread;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.jutils.Handler;

/** Runs the snoozer's task, then sets the timer's delay back to the saved one. */
class SnoozeListener implements ActionListener {

    private final int delay;
    final AwtSnoozer snoozer;

    public SnoozeListener(AwtSnoozer snoozer, int delay) {
        this.snoozer = snoozer;
        this.delay = delay;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AwtSnoozer.getTask(snoozer).run();
        // Runs after the task, so the saved delay wins even if the task called setDelay; if the
        // task throws, the delay is not restored.
        AwtSnoozer.getTimer(snoozer).setDelay(delay);
    }

    @Override
    public String toString() {
        Handler[] handlers = Snoozer.getHandlers();
        StringBuilder text = new StringBuilder();
        String part = "AwtSnoozer task:";
        if (handlers == null) {
            text.append(part).append(AwtSnoozer.getTask(snoozer));
            // For a repeating timer this yields "AwtSnoozer task:<task>(repeats)".
            part = AwtSnoozer.getTimer(snoozer).isRepeats() ? "(repeats)" : "";
        }
        text.append(part);
        return text.toString();
    }
}
