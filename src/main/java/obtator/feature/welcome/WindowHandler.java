package obtator.feature.welcome;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listens on the splash owner (the login window): once the owner is closed, the splash goes too.
 */
final class WindowHandler extends WindowAdapter {

    final SplashScreen owner;

    WindowHandler(SplashScreen owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        owner.dispose();
    }
}
