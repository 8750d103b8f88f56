package obtator.jutils.logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidParameterSpecException;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jutils.crypt.CipherOpMode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Deprecated
public class LogCipherStreams {

    private static final Logger logger = LogManager.getLogger(LogCipherStreams.class);

    public static final String ENCRYPTED_EXTENSION = ".ibenc";
    public static final String GZIP_ENCRYPTED_EXTENSION = ".gz" + ENCRYPTED_EXTENSION;

    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String CIPHER_PROVIDER = "SunJCE";
    private static final String CIPHER_ALGORITHM = "AES";
    public static final int KEY_LENGTH = 16;
    private static final int HEADER_LENGTH = 64;
    public static final int BUFFER_SIZE = 16 * 1024;

    private static final byte[] IV = new byte[] { 0x01, 0x09, 0x02, 0x3C,
            0x0F, 0x2D, 0x58, 0x16, 0x04, 0x02, 0x46, 0x30, 0x01, 0x01,
            0x07, 0x01 };

    /**
     * Get an output stream for writing plaintext data that will be GZIP compressed and
     * then encrypted with the given key before being written to the given stream.
     * 
     * <br><br>The given stream will be written to upon operations on the output stream
     * returned.
     * 
     * <br><br><b>Note:</b> The <i>OutputStream.write</i> methods should not be used with
     * the stream returned. The {@link OutputStream#write(byte[])} method may be used
     * ad hoc, in a very limited manner, but performance may suffer depending on the
     * buffer size and the number of calls. Use of <i>OutputStream.write(byte[], int, int)</i>
     * should be avoided.
     * 
     * @param os The stream to wrap.
     * @param k The key used to encrypt the GZIPed data.
     * @return The stream for writing the data.
     * @throws InvalidKeyException The key provided was invalid.
     * @throws IOException An I/O error occurs.
     * @throws NullPointerException <tt>os</tt> is <tt>null</tt> or
     * <tt>k</tt> is <tt>null</tt>.
     */
    public static OutputStream encrypt(OutputStream os, byte[] k) throws InvalidKeyException, IOException {
        Objects.requireNonNull(os, "os is null");
        Objects.requireNonNull(k, "key is null");
        Cipher cipher = createCipher(CipherOpMode.ENCRYPT_MODE, k);
        SecureRandom random = new SecureRandom();
        byte[] header = new byte[HEADER_LENGTH];
        random.nextBytes(header);
        os.write(header);
        os.flush();
        return new GZIPOutputStream(new CipherOutputStream(os, cipher), BUFFER_SIZE, true);
    }

    /**
     * Get an input stream for reading decrypted data that has been encrypted with the given key
     * and GZIPped.
     * 
     * <br><br><b>Note:</b> The <i>InputStream.read</i> methods should not be used with
     * the stream returned. The {@link InputStream#read(byte[])} method may be used
     * ad hoc, in a very limited manner, but performance may suffer depending on the
     * buffer size and the number of calls. Use of <i>InputStream.read(byte[], int, int)</i>
     * should be avoided.
     * 
     * @param is The stream to wrap.
     * @param k The key used to decrypt the GZIPed data.
     * @return The stream for reading the data. 
     * @throws InvalidKeyException The key provided was invalid.
     * @throws IOException An I/O error occurs.
     * @throws NullPointerException <tt>is</tt> is <tt>null</tt> or
     * <tt>k</tt> is <tt>null</tt>.
     */
    public static InputStream decrypt(InputStream is, byte[] k) throws InvalidKeyException, IOException {
        Objects.requireNonNull(is, "is is null");
        Objects.requireNonNull(k, "key is null");
        byte[] buf = new byte[HEADER_LENGTH];
        int read;
        int readTotal = 0;
        while ((read = is.read(buf, readTotal, buf.length - readTotal)) > 0) {
        	readTotal += read;
        }
        // Stream does not contain a valid header
        if (readTotal != HEADER_LENGTH) {
            throw new IOException("Invalid header length: " + readTotal);
        }
        Cipher cipher = createCipher(CipherOpMode.DECRYPT_MODE, k);
        return new GZIPInputStream(new CipherInputStream(is, cipher), BUFFER_SIZE);
    }

    /**
     * Create a {@link Cipher} for encrypting or decrypting data.
     * 
     * @param mode The operation that the cipher will perform.
     * @param key The key used to encrypt or decrypt.
     * @return A cipher for encrypting or decrypting data,
     * or <tt>null</tt> if there was an error creating it.
     * @throws InvalidKeyException The key provided was invalid.
     */
    private static Cipher createCipher(CipherOpMode mode, byte[] key) throws InvalidKeyException {
        if (key.length != KEY_LENGTH) {
            throw new InvalidKeyException(String.format("Invalid key [length: %d, expected length: %d]", key.length, KEY_LENGTH));
        }
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(CIPHER_TRANSFORMATION, CIPHER_PROVIDER);
            AlgorithmParameters algo = AlgorithmParameters.getInstance(LogCipherStreams.CIPHER_ALGORITHM);
            algo.init(new IvParameterSpec(IV));
            cipher.init(mode.value(), new SecretKeySpec(key, CIPHER_ALGORITHM), algo);   
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidParameterSpecException | InvalidAlgorithmParameterException | NoSuchProviderException e) {
            logger.catching(e);
        }
        return cipher;
    }

}
