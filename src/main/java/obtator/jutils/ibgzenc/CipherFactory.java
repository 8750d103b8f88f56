package obtator.jutils.ibgzenc;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher (AES/CBC with PKCS#5 padding), the MAC (HMAC-SHA256) and the fixed header start of
 * the ibgzenc format. The same key serves both.
 */
public final class CipherFactory {

    /**
     * The bytes every ibgzenc stream starts with.
     */
    public static final byte[] MAGIC = "GZENC".getBytes(StandardCharsets.US_ASCII);

    /**
     * Magic, writer version, minimum reader version and IV.
     */
    public static final int HEADER_SIZE = MAGIC.length + Integer.BYTES + Integer.BYTES + 16;

    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String MAC_ALGORITHM = "HmacSHA256";

    private CipherFactory() {
    }

    public static Cipher createCipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static Mac createMac(byte[] key) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(MAC_ALGORITHM);
        mac.init(new SecretKeySpec(key, MAC_ALGORITHM));
        return mac;
    }
}
