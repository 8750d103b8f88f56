package jutils.crypt;

import java.nio.charset.StandardCharsets;

/**
 * Static form of the {@link PasswordCipher} text cipher for single values: text is encrypted to
 * bytes, bytes are stored as hex.
 */
public class CryptUtils {

    public static byte[] deriveKey(String fixedKey, String password, String salt) throws CryptException {
        return PasswordCipher.deriveKey(fixedKey, password, salt);
    }

    /**
     * The text's UTF-8 bytes, encrypted with the 8-byte key.
     */
    public static byte[] encrypt(String text, byte[] key) {
        String encoded = PasswordCipher.encodeText(text.getBytes(StandardCharsets.UTF_8), key);
        byte[] bytes = new byte[encoded.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) encoded.charAt(i);
        }
        return bytes;
    }

    public static String decrypt(byte[] data, byte[] key) {
        char[] chars = new char[data.length];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (data[i] & 0xFF);
        }
        return new String(PasswordCipher.decodeText(new String(chars), key), StandardCharsets.UTF_8);
    }

    public static String encode(byte[] data) {
        return PasswordCipher.toHex(data);
    }

    public static byte[] decode(String text) {
        return PasswordCipher.fromHex(text);
    }
}
