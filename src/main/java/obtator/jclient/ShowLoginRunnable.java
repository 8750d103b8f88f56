/*
 * Holds a LoginWindow and a LoginConfig so that LoginWindow.callCompleteLogin can later run with
 * both as a plain Runnable.
 */
package obtator.jclient;

import obtator.jclient.login.LoginConfig;

class ShowLoginRunnable implements Runnable {
    
    final LoginWindow owner;

    final LoginConfig request;

    ShowLoginRunnable(LoginWindow owner, LoginConfig request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void run() {
        LoginWindow.callCompleteLogin(owner, request);
    }
    
}
