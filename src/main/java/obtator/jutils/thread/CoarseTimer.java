/*
 * A QueuedTimer subclass that keeps the timer it was created for and always reports itself as
 * coalescable, so it can serve as the group timer of a coarse group.
 */
package obtator.jutils.thread;

import java.awt.event.ActionListener;

/**
 * A coarse timer, for merging timing tasks.
 */
class CoarseTimer extends QueuedTimer {
    final QueuedTimer owner;

    CoarseTimer(QueuedTimer owner, int delayMillis, ActionListener action) {
        super(delayMillis, action);
        this.owner = owner;
    }

    @Override
    public boolean isCoalescable() {
        return true;
    }

}
