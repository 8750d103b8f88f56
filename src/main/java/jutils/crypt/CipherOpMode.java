package jutils.crypt;

/**
 * The operation a {@link javax.crypto.Cipher} is set up for.
 */
public enum CipherOpMode {
    ENCRYPT_MODE(javax.crypto.Cipher.ENCRYPT_MODE),
    DECRYPT_MODE(javax.crypto.Cipher.DECRYPT_MODE);

    private final int value;

    CipherOpMode(int value) {
        this.value = value;
    }

    /**
     * The mode constant of javax.crypto.Cipher.
     */
    public int value() {
        return this.value;
    }
}
