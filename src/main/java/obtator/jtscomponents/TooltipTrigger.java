package obtator.jtscomponents;

import java.awt.event.MouseEvent;

import javax.swing.ToolTipManager;

/**
 * Shows the tool tip of the component under the mouse at once, and hides it.
 */
public final class TooltipTrigger {

    private TooltipTrigger() {
    }

    /**
     * Shows the tool tip of the event's component now, without the initial delay.
     */
    public static void show(MouseEvent e) {
        ToolTipManager manager = ToolTipManager.sharedInstance();
        int delay = manager.getInitialDelay();
        manager.setInitialDelay(0);
        manager.mouseMoved(e);
        manager.setInitialDelay(delay);
    }

    /**
     * Hides the tool tip that is showing.
     */
    public static void hide() {
        ToolTipManager manager = ToolTipManager.sharedInstance();
        if (manager.isEnabled()) {
            manager.setEnabled(false);
            manager.setEnabled(true);
        }
    }
}
