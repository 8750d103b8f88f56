package obtator.jauthentication;

import java.nio.charset.StandardCharsets;

/**
 * A short user name packed into a long cookie: up to eight ASCII characters, big-endian, leading
 * zero bytes unused.
 */
public final class CookieCodec {
    private CookieCodec() {
    }

    public static String decode(long cookie) {
        byte[] bytes = new byte[8];
        int count = 0;
        for (int shift = 56; shift >= 0; shift -= 8) {
            byte b = (byte) (cookie >>> shift);
            if (b != 0 || count > 0) {
                bytes[count++] = b;
            }
        }
        return new String(bytes, 0, count, StandardCharsets.US_ASCII);
    }
}
