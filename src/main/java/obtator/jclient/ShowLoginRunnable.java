package obtator.jclient;

import obtator.jclient.login.LoginRequest;

class ShowLoginRunnable implements Runnable {
    
    final LoginWindow owner;

    final LoginRequest request;

    ShowLoginRunnable(LoginWindow owner, LoginRequest request) {
        this.owner = owner;
        this.request = request;
    }

    /**
     * Carries the owner and request so that completing the login can be handed on as a Runnable.
     */
    @Override
    public void run() {
        LoginWindow.callCompleteLogin(owner, request);
    }
    
}
