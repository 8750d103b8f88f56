package obtator.jclient;

/**
 * A window of the main application that may be minimized.
 */
public interface MinimizableWindow {
    boolean isMinimized();
}
