package obtator.jutils;

import javax.swing.JInternalFrame;

/**
 * What the window registry of the main application asks of a launcher message window (the same
 * names as {@link obtator.jclient.IToFrontAsGroupWindow}), plus the pending flag.
 */
public interface TrackedWindow {

    void setPending(boolean pending);

    int frameState();

    String windowTag();

    String windowTagSecondary();

    boolean isMinimized();

    boolean onTop();

    boolean groupSnapped();

    String containerMarker();

    String desktopTabName();

    JInternalFrame internalFrame();

    boolean destroyed();
}
