package obtator.jutils;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * A MOUSE_CLICKED event posted by {@link MouseClickTracker}, told apart from the platform's own by
 * its class.
 */
final class SyntheticMouseEvent extends MouseEvent {
    private static final long serialVersionUID = 1L;

    @SuppressWarnings("deprecation")
    SyntheticMouseEvent(Component source, int id, long when, int modifiers, int x, int y, int xAbs, int yAbs,
            int clickCount, boolean popupTrigger, int button) {
        super(source, id, when, modifiers, x, y, xAbs, yAbs, clickCount, popupTrigger, button);
    }
}
