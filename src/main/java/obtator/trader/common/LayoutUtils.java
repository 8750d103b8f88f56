package obtator.trader.common;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.RootPaneContainer;

/**
 * Gaps and the Escape handler of simple dialogs.
 */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    public static Component horizontalGap() {
        return UiComponents.createDefaultGap();
    }

    public static Component verticalGap() {
        return UiComponents.createVerticalGap();
    }

    /**
     * Escape in the dialog runs the handler.
     */
    public static void addCloseHandler(RootPaneContainer dialog, ActionListener handler) {
        UiComponents.bindCancelAction(dialog, handler);
    }
}
