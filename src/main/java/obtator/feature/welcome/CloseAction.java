/*
 * Sends the action to the splash screen's closeSplashScreen; the event itself is not used.
 */
package obtator.feature.welcome;

import java.awt.event.ActionEvent;

import obtator.trader.action.TraderAction;

/**
 * The splash close button: cancels the login.
 */
class CloseAction extends TraderAction {

    final SplashScreen welcome;

    CloseAction(SplashScreen welcome) {
        this.welcome = welcome;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        welcome.closeSplashScreen();
    }
}
