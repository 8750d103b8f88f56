/*
 * Declares what an authentication flow reads from a client, such as locale, options, user, token
 * type and session checks, and the calls it makes back to report connection, failures and errors.
 * isPrinted returns a boxed Boolean, so it may be null.
 */
package obtator.jauthentication;

import java.util.Locale;

/**
 * Access to authentication-related configuration and callbacks of a proxied client.
 */
public interface AuthClient {
    Locale getLocale();

    AuthenticationOptions getAuthParams();

    boolean isAuthenticating();

    boolean isProxied();

    boolean isSessionAlive(int id, byte[] data);

    boolean isSessionOpen();

    void onConnected();

    void reportFailed(int code, String message);

    void forwardError(int id, String message, int code);

    String getProductUser();

    TokenType getTokenType();

    Boolean isPrinted();

    void setLoginParams(obtator.jclient.login.LoginConfig loginConfig);

    AuthOption getAuthInfo();
}
