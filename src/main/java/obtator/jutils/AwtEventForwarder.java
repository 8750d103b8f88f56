package obtator.jutils;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;

/**
 * Passes every mouse event of the toolkit to {@link MouseClickTracker}.
 */
final class AwtEventForwarder implements AWTEventListener {

    @Override
    public void eventDispatched(AWTEvent event) {
        MouseClickTracker.forwardEvent(event);
    }
}
