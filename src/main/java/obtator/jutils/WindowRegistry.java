package obtator.jutils;

import java.util.List;

import obtator.jclient.FrontWindow;
import obtator.jclient.IToFrontAsGroupWindow;

/**
 * The registry of the main application's windows, which the launcher's always-on-top handling
 * consults through {@link WindowRegistryDelegate}.
 */
public interface WindowRegistry {

    List<? extends FrontWindow> getWindows();

    /**
     * Passes the arguments (a log message and its window, ...) to the registry, on the event
     * thread when awtDispatch is set.
     */
    void broadcast(boolean awtDispatch, Object... args);

    boolean bringToFront(IToFrontAsGroupWindow toBeInFront, boolean force);

    boolean isActive();
}
