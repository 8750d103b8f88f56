/*
 * Setters for a login's session token, credential bytes, secret and auto-start flag.
 */
package obtator.jclient.login;

public interface LogEncryptingLogin {
    void setSessionToken(String token);

    void setCredentials(byte[] val);

    void setSecret(String secret);

    void setAutoStart(boolean b);
}
