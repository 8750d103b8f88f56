package obtator.jutils;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Tracks mouse presses and releases. When a release happens close enough to
 * the preceding press (the same cell for a JTable, within a few pixels
 * otherwise), a synthetic MOUSE_CLICKED event is posted to the source
 * component. A real MOUSE_CLICKED event clears the tracked press point.
 */
public class MouseClickTracker {

    /** The point of the last mouse press (row/column for a JTable), or null */
    private static Point pressPoint;

    /** Maximum pixel distance between press and release for a click */
    private static final int CLICK_TOLERANCE = 3;

    /**
     * Is the given event a synthetic click posted by this tracker?
     */
    public static boolean isSyntheticEvent(AWTEvent e) {
        return (e instanceof SyntheticMouseEvent);
    }

    /**
     * Installs an AWT event listener to handle mouse events.
     */
    public static void install() {

        // Setup an awt event forwarding mechanism to handle mouse events
        Toolkit.getDefaultToolkit().addAWTEventListener(
                new AwtEventForwarder(), AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Given a mouse event, record the press point on Press, schedule a
     * synthetic click on Release and clear the press point on Click.
     * 
     * @param aevent
     *            the input awt event
     */
    private static void handleEvent(AWTEvent aevent) {
        if (!(aevent instanceof MouseEvent))
            return;
        MouseEvent event = (MouseEvent) aevent;
        switch (event.getID()) {
            case MouseEvent.MOUSE_PRESSED: {
                // For a JTable the stored point holds the cell rather than pixels: x is the row
                // and y is the column, so the release is compared by cell.
                if (event.getSource() instanceof JTable) {
                    JTable table = (JTable) event.getSource();
                    int row = table.rowAtPoint(event.getPoint());
                    int col = table.columnAtPoint(event.getPoint());
                    pressPoint = new Point(row, col);
                } else {
                    // Other components store pixel coordinates in the source component's own
                    // coordinate space.
                    pressPoint = new Point(event.getX(), event.getY());
                }
                break;
            }
            // A release with no recorded press, for example one that follows a real click or
            // starts outside any tracked component, never produces a synthetic click.
            case MouseEvent.MOUSE_RELEASED: {
                // Only act if a press has been recorded and the source is a
                // component.
                if ((pressPoint != null)
                        && (event.getSource() instanceof Component)) {
                    // Defer until all pending events have been processed.
                    MouseEvent sourceEvent = event;
                    // The check is deferred so that a real MOUSE_CLICKED already queued after this
                    // release runs first and clears the press point. That prevents a second,
                    // synthetic click.
                    SwingUtilities.invokeLater(new SyntheticClickPoster(
                            sourceEvent));
                }
                break;
            }
            // Clearing here records that the platform already produced a click for this press.
            case MouseEvent.MOUSE_CLICKED: {
                pressPoint = null;
                break;
            }
        }
    }

    /**
     * Check if the current event x, y is within the tolerance set by the press
     * point. For JTables, checks that the same row and column have been
     * returned.
     * 
     * @param event
     *            the mouse event to check
     * @return if the current event lies within the tolerance
     */
    private static boolean isWithinTolerance(MouseEvent event) {
        // The same source test used on press decides how pressPoint.x and pressPoint.y are read,
        // so press and release must come from the same kind of component.
        if (event.getSource() instanceof JTable) {
            // Use upcast table to get row and columns
            JTable table = (JTable) event.getSource();
            if (table.rowAtPoint(event.getPoint()) != pressPoint.x)
                return false;
            if (table.columnAtPoint(event.getPoint()) != pressPoint.y)
                return false;
        } else {
            // The tolerance is inclusive on each axis. A release 3 pixels right and 3 pixels down
            // still counts as a click, while a release 4 pixels away on either axis does not.
            if (Math.abs(event.getX() - pressPoint.x) > CLICK_TOLERANCE)
                return false;
            if (Math.abs(event.getY() - pressPoint.y) > CLICK_TOLERANCE)
                return false;
        }
        return true;
    }

    /**
     * Handle an AWTEvent delivered by the AWT event listener.
     */
    static void forwardEvent(AWTEvent aevent) {
        handleEvent(aevent);
    }

    /** Get the actual mouse press state */
    static Point getPressPoint() {
        return pressPoint;
    }

    /**
     * Check whether the event lies within the tolerance of the press point.
     * 
     * @param event
     *            the event to check
     * @return if the event lies within the tolerance
     */
    static boolean checkWithinTolerance(MouseEvent event) {
        return isWithinTolerance(event);
    }

    /** Set the actual mouse press state */
    static Point setPressPoint(Point p) {
        // Returns the value just stored, so a null argument returns null.
        return pressPoint = p;
    }
}
