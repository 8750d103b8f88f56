/*
 * Contract for a cipher session: a version, a validity check, two BigInteger values and an
 * initialize step that yields a CipherInitResult.
 */
package obtator.jauthentication.crypt;

import java.math.BigInteger;

public interface CipherSession {
    
    int KEY_SIZE = 32;
    int BLOCK_SIZE = 128;

    int getVersion();

    boolean isValid();

    BigInteger getRandom();

    BigInteger getPublicKey2();

    CipherInitResult initialize(String contextString);
}
