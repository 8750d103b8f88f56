package obtator.jclient;

import obtator.feature.welcome.WelcomeDialogs;

/**
 * Runs once the login window is on screen: the splash screen is closed and the caps-lock warning
 * and the store-settings state are brought up to date.
 */
class LoginShownTask implements Runnable {
    final LoginWindow window;

    LoginShownTask(final LoginWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        if (WelcomeDialogs.getInstance() != null) {
            WelcomeDialogs.getInstance().closeSplashScreen();
        }
        LoginWindow.callUpdateStoreSettingsState(this.window);
        this.window.getFocusComponent().requestFocusInWindow();
    }
}
