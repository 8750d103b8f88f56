package obtator.jclient;

import java.awt.Container;

import javax.swing.JComponent;

/**
 * A way to lay the login window out: alone on screen (standard) or inside the shared container
 * window (embedded, laid out vertically).
 */
interface LoginLayout {

    /**
     * The vertical layout is used inside the shared container window.
     */
    static boolean isVertical() {
        return ClientMode.isEmbedded();
    }

    CollapsibleFormPanel getLoginControls();

    LoginFormPanel getTopPanel();

    LoginFormPanel getFormPanel();

    JComponent getModePanel();

    void attach(LoginWindow window);

    Container getRootPanel();
}
