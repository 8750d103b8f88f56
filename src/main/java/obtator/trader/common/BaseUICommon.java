package obtator.trader.common;

/**
 * Common UI definitions shared by the component helpers.
 */
public class BaseUICommon {

    /**
     * How a dialog's owner window is chosen: keep the given parent, look for a better (visible,
     * non-tooltip) parent, or only step over tool-tip windows.
     */
    public enum WindowType {
        DONT_CHANGE_PARENT, FIND_BETTER_PARENT, TOOLTIP_ONLY
    }

    protected BaseUICommon() {
    }
}
