package jutils.crypt;

/**
 * Turns bytes into text and back with a key it holds.
 */
public interface Cipher {

    String encrypt(byte[] data) throws CryptException;

    byte[] decrypt(String text) throws CryptException;
}
