package obtator.jutils;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

/**
 * Posts an awt click if all the requisite constraints have been met when a
 * Runnable on the event queue wakes up. This allows any currently enqueued
 * events to be processed before the click event is posted.
 * 
 * The press point state is checked when the runnable executes, not when it is
 * created.
 */
final class SyntheticClickPoster implements Runnable {
    final MouseEvent sourceEvent;

    SyntheticClickPoster(final MouseEvent sourceEvent) {
        this.sourceEvent = sourceEvent;
    }

    @Override
    public void run() {
        // The press point is read now, on the event thread, not when the release was seen. A real
        // click handled in between leaves it null and suppresses the synthetic one.
        Point p = MouseClickTracker.getPressPoint();
        if (p != null) {
            if (MouseClickTracker.checkWithinTolerance(sourceEvent)) {
                // The click copies the release's time, modifiers, positions, click count and
                // button, so listeners see the same values as for the release.
                SyntheticMouseEvent clickEvent = new SyntheticMouseEvent(
                        (Component) sourceEvent.getSource(),
                        MouseEvent.MOUSE_CLICKED, sourceEvent.getWhen(),
                        sourceEvent.getModifiers(), sourceEvent.getX(),
                        sourceEvent.getY(), sourceEvent.getXOnScreen(),
                        sourceEvent.getYOnScreen(),
                        sourceEvent.getClickCount(),
                        sourceEvent.isPopupTrigger(), sourceEvent.getButton());
                Toolkit.getDefaultToolkit().getSystemEventQueue()
                        .postEvent(clickEvent);
            }
        }
        // The press point is cleared whether or not a click was posted, so each press yields at
        // most one synthetic click.
        MouseClickTracker.setPressPoint((Point) null);
    }
}
