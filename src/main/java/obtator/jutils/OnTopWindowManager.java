/*
 * Tracks windows marked as on top by attaching one manager per window as its window and component
 * listener. The manager is stored in the root pane's client property for Swing containers and in a
 * static map otherwise. Clearing the flag, closing or hiding the window unregisters the manager
 * and calls fixTopWindows. That walk visits the visible ownerless windows and their owned
 * children, reapplies each one's current always-on-top value, and stops at the first top-level
 * window whose reapply throws.
 */
package obtator.jutils;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;

/**
 * Manages always-on-top window behaviors.
 */
public class OnTopWindowManager extends WindowAdapter
        implements ComponentListener {

    /**
     * Client-property key for the manager on a JRootPane; getListener and unregister read and
     * clear this same key.
     */
    private static final String LISTENER_KEY = "ON_TOP_WINDOW_LISTENER";
    private static final Map<Window, OnTopWindowManager> listenersByWindow = new HashMap<>();

    private Window window;

    /**
     * The manager stores itself before returning, so the caller need not keep the reference;
     * getListener finds it again later.
     */
    private OnTopWindowManager(final Window window) {

        this.window = window;
        window.addWindowListener(this);
        window.addComponentListener(this);
        if (window instanceof RootPaneContainer) {
            ((RootPaneContainer)window).
                    getRootPane().putClientProperty(LISTENER_KEY, this);
        } else {
            listenersByWindow.put(window, this);
        }
    }

    private static void updateTopmost(final Window window,
                                      final boolean topmost) {

        OnTopWindowManager mgr = getListener(window);
        // On true an existing manager is reused, so repeated calls attach only one listener pair,
        // and the early return skips fixTopWindows.
        if (topmost) {

            if (mgr == null) {
                mgr = new OnTopWindowManager(window);
            }
            return;

        } else if (mgr != null) {
            mgr.unregister();
        }
        // Reached only when clearing the flag, and it runs even if no manager was registered.
        fixTopWindows(window);
    }

    public static void releaseDialog(final JDialog dlg,
                                     final boolean topmost) {

        if (!topmost) {
            final OnTopWindowManager mgr = getListener(dlg);
            if (mgr != null) {
                mgr.deactivate();
            }
        }
    }

    @Override
    public void windowClosing(final WindowEvent e) {
        onWindowEvent(e);
    }

    @Override
    public void windowClosed(final WindowEvent e) {
        onWindowEvent(e);
    }

    private void onWindowEvent(final WindowEvent e) {
        // Acts only while a manager is still registered for the window, so an event arriving after
        // deactivation does nothing.
        final OnTopWindowManager mgr = getListener(e.getWindow());
        if (mgr != null) {
            this.deactivate();
        }
    }

    private void deactivate() {

        // The flag is cleared before fixTopWindows, so the walk reapplies the cleared value rather
        // than the old one.
        window.setAlwaysOnTop(false);
        fixTopWindows(window);
        unregister();
    }

    private void unregister() {
        window.removeWindowListener(this);
        window.removeComponentListener(this);
        if (window instanceof RootPaneContainer) {
            ((RootPaneContainer)window).
                    getRootPane().putClientProperty(LISTENER_KEY, null);
        } else {
            listenersByWindow.remove(window);
        }
    }

    @Override
    public void componentResized(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        // Hiding is treated like closing: the window loses its on-top flag and its manager.
        deactivate();
    }

    /**
     * Reapplies the always-on-top state of the visible, non-iconified
     * ownerless windows, in the order given by {@link WindowOrderComparator}.
     */
    private static void fixTopWindows(final Window window) {

        WindowRegistryDelegate.INSTANCE.
                broadcast(false, "OnTop.fixTopWindows() called for: ", window);

        Window owner = window;
        while (owner.getOwner() != null) {
            owner = owner.getOwner();
        }

        final List<Window> list = Arrays.asList(Window.getOwnerlessWindows());
        final WindowOrderComparator comparator = new WindowOrderComparator(list);
        // A TreeSet keeps one window per position the comparator gives, so windows it ranks as
        // equal collapse into one entry.
        final Set<Window> wins = new TreeSet<>(comparator);
        wins.addAll(list);

        for (final Window w : wins) {

            if (w.isVisible()) {

                WindowRegistryDelegate.INSTANCE.
                        broadcast(false, "OnTop: processing window: ", w);

                final boolean failed;
                if (w instanceof Frame) {
                    // Iconified frames are skipped but count as success, so the walk goes on.
                    failed = ((Frame)w).getState() == Frame.ICONIFIED
                            ? false : demoteWindowFocus(w);
                } else {
                    failed = demoteWindowFocus(w);
                }

                if (failed) {
                    // reapplying the state failed, so stop
                    break;
                }
            }
        }
    }

    /**
     * Reapplies the given window's alwaysOnTop trait, with automatic focus
     * requests suspended meanwhile if the window is not focused, and
     * then descends into the window's visible, non-iconified child
     * windows, performing the same actions.
     *
     * @return true when reapplying the state of this window failed,
     * false otherwise.
     */
    private static boolean demoteWindowFocus(final Window window) {

        // The value read here is written back unchanged, so the call reasserts the window's
        // existing state rather than changing it.
        final boolean alwaysOnTop = window.isAlwaysOnTop();

        try {
            boolean autoRequestFocus = window.isAutoRequestFocus();
            // Focus requests are suspended only when they were on and the window lacks focus, and
            // the finally block restores them even if setAlwaysOnTop throws.
            boolean restoreAutoRequest = autoRequestFocus
                    && !window.isFocused();

            if (restoreAutoRequest) {
                window.setAutoRequestFocus(false);
            }
            try {
            if (window instanceof RootPaneContainer) {

                // double buffering is switched off while the state is reapplied
                final JRootPane pane =
                        ((RootPaneContainer) window).getRootPane();
                // The earlier double-buffering setting is put back after the call; when it was
                // already off, nothing is toggled.
                final boolean doubleBuffered = pane.isDoubleBuffered();
                if (doubleBuffered) {
                    pane.setDoubleBuffered(false);
                    window.setAlwaysOnTop(alwaysOnTop);
                    pane.setDoubleBuffered(true);
                } else {
                    window.setAlwaysOnTop(alwaysOnTop);
                }
            } else {
                window.setAlwaysOnTop(alwaysOnTop);
            }

            } finally {
                if (restoreAutoRequest) {
                    window.setAutoRequestFocus(true);
                }
            }
        } catch(Exception ex) {
            // Any exception is logged and reported as a failure, which makes fixTopWindows stop;
            // the owned windows of this window are then not visited.
            AppLog.logError("setAlwaysOnTop error: " + ex, ex);
            return true;
        }

        // The results of the recursive calls are not checked, so a failure below this window does
        // not stop the outer walk.
        for (Window w : window.getOwnedWindows()) {
            if (w.isVisible()) {

                WindowRegistryDelegate.INSTANCE.
                        broadcast(false, "OnTop: processing child window: ", w);

                if (w instanceof Frame) {
                    if (((Frame) w).getState() != Frame.ICONIFIED) {
                        demoteWindowFocus(w);
                    }
                } else {
                    demoteWindowFocus(w);
                }
            }
        }

        return false;
    }

    private static OnTopWindowManager getListener(final Window window) {

        if (window instanceof RootPaneContainer) {
            return (OnTopWindowManager) ((RootPaneContainer)window).
                    getRootPane().getClientProperty(LISTENER_KEY);
        } else {
            return (OnTopWindowManager)listenersByWindow.get(window);
        }
    }

    /*
     * UTILITY
     */

    static void setTopmost(final Window w, final boolean topmost) {
        // Package-level entry point: true attaches a manager, false removes it and reapplies the
        // on-top state of all windows.
        updateTopmost(w, topmost);
    }
}
