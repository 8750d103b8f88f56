package obtator.jauthentication;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

/**
 * Byte helpers of the login protocol: Base64 text fields, big-endian number bytes without the sign
 * byte, fixed-length padding.
 */
public final class ByteUtils {

    public static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Longest user name the login window accepts.
     */
    public static final int MAX_USERNAME_LENGTH = 64;

    private ByteUtils() {
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text.trim());
    }

    public static String encodeBytes(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Left-pads with zero bytes up to length; longer input is returned unchanged.
     */
    public static byte[] padBytes(byte[] bytes, int length) {
        if (bytes.length >= length) {
            return bytes;
        }
        byte[] result = new byte[length];
        System.arraycopy(bytes, 0, result, length - bytes.length, bytes.length);
        return result;
    }

    /**
     * Drops the one leading zero byte BigInteger.toByteArray adds for a set top bit.
     */
    public static byte[] stripSign(byte[] bytes) {
        if (bytes.length > 1 && bytes[0] == 0) {
            return Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        return bytes;
    }

    /**
     * Drops all leading zero bytes (one is kept for zero itself).
     */
    public static byte[] trim(byte[] bytes) {
        int start = 0;
        while (start < bytes.length - 1 && bytes[start] == 0) {
            start++;
        }
        return start == 0 ? bytes : Arrays.copyOfRange(bytes, start, bytes.length);
    }

    /**
     * Left-pads with zero bytes, or keeps the last length bytes, so the result has exactly length
     * bytes.
     */
    public static byte[] resize(byte[] bytes, int length) {
        if (bytes.length > length) {
            return Arrays.copyOfRange(bytes, bytes.length - length, bytes.length);
        }
        return padBytes(bytes, length);
    }

    /**
     * BigInteger bytes are already big-endian; a copy is returned.
     */
    public static byte[] toBigEndian(byte[] bytes) {
        return bytes.clone();
    }
}
