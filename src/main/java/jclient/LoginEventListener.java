package jclient;

/**
 * Receives the user's answer in the need-SSL dialog: reconnect using SSL, or end the login.
 */
public interface LoginEventListener {
    void onUserReconnectWithSsl();

    void onUserTerminateLogin();
}
