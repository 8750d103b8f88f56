/*
 * Bridges a timer to an AwtSnoozer: each action event runs the snoozer's task, read through
 * AwtSnoozer.getTask at firing time, and toString describes the task and whether its timer
 * repeats.
 */
package obtator.jutils.thread;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.jutils.Handler;

/** Runs the snoozer's task when the timer fires. */
class SnoozeTaskListener implements ActionListener {

    final AwtSnoozer snoozer;

    SnoozeTaskListener(AwtSnoozer snoozer) {
        this.snoozer = snoozer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event is ignored, so the null event passed by TimerFireTask is fine.
        AwtSnoozer.getTask(snoozer).run();
    }

    @Override
    public String toString() {
        Handler[] handlers = Snoozer.getHandlers();
        StringBuilder text = new StringBuilder();
        String part = "AwtSnoozer task:";
        if (handlers == null) {
            text.append(part).append(AwtSnoozer.getTask(snoozer));
            // Text looks like "AwtSnoozer task:<task>", with "(repeats)" added for a repeating
            // timer.
            part = AwtSnoozer.getTimer(snoozer).isRepeats() ? "(repeats)" : "";
        }
        text.append(part);
        return text.toString();
    }
}
