package obtator.jclient;

import obtator.jtscomponents.WindowShowConfig;

/**
 * The login window inside the shared container window: the same form, laid out vertically and
 * shown in the container.
 */
class EmbeddedLoginLayout extends StandardLoginLayout {

    EmbeddedLoginLayout(final BaseLoginWindow window) {
        super(window);
    }

    @Override
    public void attach(final LoginWindow loginWindow) {
        super.attach(loginWindow);
        // Once the container shows the window, it takes the window's content again.
        if (ClientFlags.isCurrent(loginWindow) && ClientFlags.isVisible()) {
            final WindowShowConfig attribs = new WindowShowConfig();
            attribs.setVisible(true);
            ClientFlags.show(loginWindow, attribs);
        }
    }
}
