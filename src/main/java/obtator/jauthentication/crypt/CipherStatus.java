package obtator.jauthentication.crypt;

/**
 * Whether a connection uses the own encryption: SECURE when it does, INSECURE when it does not
 * (SSL or plain), UNKNOWN before the connection has decided.
 */
public enum CipherStatus {
    UNKNOWN,
    SECURE,
    INSECURE
}
