package jutils.crypt;

import java.util.Base64;

/**
 * Bytes as text (Base64) for files written as UTF strings.
 */
public class ByteEncoder {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
