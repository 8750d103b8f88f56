package obtator.jauthentication;

import java.util.Locale;

/**
 * Access to authentication-related configuration and callbacks.
 */
public interface AuthClient {
    Locale getLocale();

    AuthenticationOptions getAuthState();

    boolean isTokenRequired();

    boolean isRequired();

    /**
     * Returns whether the bytes for the given id were accepted.
     */
    boolean verifyData(int id, byte[] data);

    boolean isSecureSession();

    void onConnected();

    void onErrorMessage(int code, String message);

    void onStatusWithCode(int id, String message, int code);

    String getUserId();

    TokenType getTokenType();

    Boolean getPasswordFlag();

    void setLoginSource(obtator.jclient.login.LoginConfig loginConfig);

    AuthOption getOptions();
}
