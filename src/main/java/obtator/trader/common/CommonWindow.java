package obtator.trader.common;

/**
 * Marks a window shared by the whole application, which is never chosen as a dialog's parent.
 */
public interface CommonWindow {
}
