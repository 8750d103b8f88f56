package jclient;

import obtator.jclient.LoginWindow;
import obtator.jclient.login.LoginConfig;
import obtator.jclient.login.LoginContextHolder;
import obtator.jtscomponents.plaf.PlafCustomizer;
import obtator.jutils.StringUtils;

final class LoginTask implements Runnable {
    final LoginContextHolder session;
    final LoginConfig credentials;
    final boolean hideTryDemo;

    LoginTask(final LoginContextHolder session, final LoginConfig credentials, final boolean hideTryDemo) {
        this.session = session;
        this.credentials = credentials;
        this.hideTryDemo = hideTryDemo;
    }

    @Override
    public void run() {
        final LoginWindow loginWindow = new LoginWindow(this.session.getProvider(), this.credentials);
        ClientConfig.getStoredValue();
        // The customizer is set before displayLogin so it already applies when the window is
        // shown. hideTryDemo goes straight to displayLogin.
        loginWindow.setPlafCustomizer(new PlafCustomizer());
        loginWindow.displayLogin(this.hideTryDemo);
        if (StringUtils.getFlags() == null) {
            ClientConfig.setStoredValue("QpljXc");
        }
    }
}
