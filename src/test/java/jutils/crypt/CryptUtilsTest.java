package jutils.crypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class CryptUtilsTest {

    private static final byte[] KEY = {3, 1, 4, 1, 5, 9, 2, 6};

    @Test
    void storedTextDecryptsToWhatWasEncrypted() {
        String stored = CryptUtils.encode(CryptUtils.encrypt("user.name-Ä", KEY));
        assertEquals("user.name-Ä", CryptUtils.decrypt(CryptUtils.decode(stored), KEY));
    }

    @Test
    void saltMakesEachEncryptionDifferent() {
        // the 4 random salt bytes are encrypted with the text, so equal texts give different values
        // (a repeat of all four salt bytes is 1 in 2^32)
        assertNotEquals(CryptUtils.encode(CryptUtils.encrypt("same", KEY)), CryptUtils.encode(CryptUtils.encrypt("same", KEY)));
    }
}
