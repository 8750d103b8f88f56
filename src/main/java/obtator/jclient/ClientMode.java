package obtator.jclient;

import java.awt.Frame;
import java.awt.Window;

import obtator.jtscomponents.ComponentBuilder;
import obtator.jtscomponents.TransitionEffect;

/**
 * How the launcher's windows appear: in the shared container window (embedded) or
 * each on its own, and the main application's frame once it has one.
 */
public final class ClientMode {
    private static volatile Frame mainFrame;

    private ClientMode() {
    }

    public static boolean hasMainFrame() {
        return mainFrame != null;
    }

    public static Frame getMainFrame() {
        return mainFrame;
    }

    public static void setMainFrame(final Frame frame) {
        mainFrame = frame;
    }

    /**
     * Login windows are shown inside the shared container window.
     */
    public static boolean isEmbedded() {
        return ClientFlags.isEnabled();
    }

    /**
     * The splash's look inside the container window, without ads. It does not follow the container:
     * the ads area (AdLayeredPane, AdImageContainer) and the splash image (SplashScreen2) read the
     * container on the older look, and nothing selects this one.
     */
    public static boolean isNewLook() {
        return false;
    }

    /**
     * Shows or hides the window in the container window as the effect says.
     */
    public static void showWithTransition(final Window window, final TransitionEffect effect) {
        final ComponentBuilder attribs = new ComponentBuilder();
        attribs.setVisible(effect.isShowing());
        attribs.setBlocking(effect.isModal());
        attribs.setDelay(effect.getDelay());
        attribs.setBackground(effect.getBackground());
        attribs.setOnClose(effect.getCloseAction());
        ClientFlags.show(window, attribs);
    }
}
