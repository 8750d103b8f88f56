package obtator.feature.welcome;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing a standalone splash from the window system cancels the login.
 */
final class SplashCloseListener extends WindowAdapter {

    final SplashScreen owner;

    SplashCloseListener(SplashScreen owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.closeSplashScreen();
    }
}
