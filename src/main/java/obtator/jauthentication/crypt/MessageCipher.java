package obtator.jauthentication.crypt;

/**
 * One direction of the own encryption, built over the key block of a {@link CipherSession}:
 * symmetric encryption of whole messages to text, a keyed digest for message signatures and the
 * scramble key that signing chains.
 */
public interface MessageCipher {

    /**
     * Encrypts data and returns it as Base64 text.
     */
    String encrypt(byte[] data) throws Exception;

    /**
     * Decrypts Base64 text made by the peer's encrypt.
     */
    byte[] decrypt(String text) throws Exception;

    /**
     * Keyed digest (HMAC-SHA1, 20 bytes) over data.
     */
    byte[] digest(byte[] data) throws java.security.GeneralSecurityException;

    /**
     * A copy of the current scramble key (16 bytes).
     */
    byte[] getKey();

    void setKey(byte[] key);

    int getCipherId();

    /**
     * A copy of the current chaining state (the IV of the next message).
     */
    byte[] getCipherState();

    boolean isValid();

    boolean isInitialized();

    boolean isEstablished();
}
