package obtator.jutils.thread;

import java.awt.Toolkit;
import java.awt.event.InvocationEvent;

/**
 * An event that runs its task when the event dispatch thread dispatches it.
 */
class RunnableEvent extends InvocationEvent {
    private static final long serialVersionUID = 1L;

    RunnableEvent(Toolkit source, Runnable task) {
        super(source, task);
    }
}
