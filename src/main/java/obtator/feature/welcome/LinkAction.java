package obtator.feature.welcome;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.trader.common.url.MiscUrls;

/**
 * The splash help link: opens the login help page.
 */
final class LinkAction implements ActionListener {

    final SplashScreen owner;

    LinkAction(SplashScreen owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MiscUrls.loginHelp.open(owner);
    }
}
