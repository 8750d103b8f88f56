package obtator.jclient;

import java.awt.Frame;
import java.awt.Window;

import obtator.jtscomponents.WindowShowConfig;
import obtator.jtscomponents.TransitionEffect;

/**
 * How the launcher's windows appear: in the shared container window (embedded, the new look) or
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
     * The splash inside the container window, without ads; the splash with ads is the one of a
     * start without the container (ClientFlags.checkEnabled: a white-labelled installation).
     */
    public static boolean isNewLook() {
        return isEmbedded();
    }

    /**
     * Shows or hides the window in the container window as the effect says.
     */
    public static void showWithTransition(final Window window, final TransitionEffect effect) {
        final WindowShowConfig attribs = new WindowShowConfig();
        attribs.setVisible(effect.isShowing());
        attribs.setBlocking(effect.isModal());
        attribs.setDelay(effect.getDelay());
        attribs.setBackground(effect.getBackground());
        attribs.setOnClose(effect.getCloseAction());
        ClientFlags.show(window, attribs);
    }
}
