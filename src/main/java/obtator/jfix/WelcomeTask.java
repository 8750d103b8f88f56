/*
 * Runnable that refreshes the splash screen's version label; FixConfig.configure queues it through
 * StringUtils.runLater after storing the account info.
 */
package obtator.jfix;

import obtator.feature.welcome.SplashScreen;

final class WelcomeTask implements Runnable {
    final SplashScreen screen;

    WelcomeTask(SplashScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.updateVersionLabel();
    }
}
