/*
 * An action that, when fired, asks its splash screen to schedule a refresh.
 */
package obtator.feature.welcome;

import java.awt.event.ActionEvent;

import obtator.trader.action.TraderAction;

class WelcomeAction extends TraderAction {

    final SplashScreen welcome;

    WelcomeAction(SplashScreen welcome) {
        this.welcome = welcome;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        welcome.scheduleRefresh();
    }

}
