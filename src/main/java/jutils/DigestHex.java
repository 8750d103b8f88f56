package jutils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

/**
 * Utility class for creating hexadecimal SHA-256 digest strings.
 */
public class DigestHex {

    private static final int BUFFER_SIZE = 1024;

    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f' };

    private DigestHex() {
    }

    /**
     * Each call returns a fresh MessageDigest. This matters because a digest keeps state between
     * update calls and cannot be shared between threads.
     */
    public static MessageDigest newSha256Digest() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ex1) {
            /*
             * This would only result from the JDK not supporting the
             * algorithm, which the application can't solve.
             */
            throw new IllegalArgumentException(ex1);
        }
    }

    /**
     * Calculates and returns the hex SHA-256 digest of an entire file. Will
     * block while reading the file resource.
     * 
     * @param file
     *            the file to create a digest for.
     * @return the hex string representation of the SHA-256 digest.
     * @throws IOException
     *             if an IO error occurs opening or reading the file.
     */
    public static String fileSha256Hex(final Path file) throws IOException {
        Objects.requireNonNull(file, "file is null");
        final MessageDigest digest = newSha256Digest();
        try (final InputStream s = new BufferedInputStream(Files.newInputStream(file))) {
            final byte[] buffer = new byte[BUFFER_SIZE];
            int size = s.read(buffer, 0, BUFFER_SIZE);
            // read returns -1 only at end of stream. Any other count, including 0, is fed to the
            // digest.
            while (size > -1) {
                digest.update(buffer, 0, size);
                size = s.read(buffer, 0, BUFFER_SIZE);
            }
        }
        // SHA-256 yields 32 bytes, so the result is always 64 lowercase hex characters.
        return bytesToHex(digest.digest());
    }

    /**
     * Creates and returns the hex string representation for a byte array.
     * 
     * @param data
     *            the data to create a hex string of.
     * @return the hex string representation for the bytes.
     */
    public static String bytesToHex(final byte[] data) {
        Objects.requireNonNull(data, "data is null");
        final int len = data.length;
        final char[] hexChars = new char[len << 1];
        for (int i = 0, j = 0; i < len; i++) {
            // The byte is sign-extended to int, and the mask keeps only bits 4 to 7. So 0xab (-85)
            // gives 0xa0, which shifts to 10, giving 'a'.
            hexChars[j++] = HEX_DIGITS[(0xF0 & data[i]) >>> 4];
            hexChars[j++] = HEX_DIGITS[0x0F & data[i]];
        }
        return new String(hexChars);
    }

}
