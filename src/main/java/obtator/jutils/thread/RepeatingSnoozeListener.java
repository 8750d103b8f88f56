/*
 * A Delayed listener for an AwtSnoozer whose delay is taken from the snoozer's task, which must
 * itself be Delayed; its own run() does nothing, and the task runs through the inherited
 * actionPerformed.
 */
package obtator.jutils.thread;

class RepeatingSnoozeListener extends SnoozeTaskListener implements Delayed {
    final AwtSnoozer snoozer2;

    RepeatingSnoozeListener(AwtSnoozer snoozer) {
        super(snoozer);
        this.snoozer2 = snoozer;
    }

    @Override
    public int getDelay() {
        return ((Delayed) AwtSnoozer.getTask(snoozer2)).getDelay();
    }

    @Override
    public void run() {
    }
}
