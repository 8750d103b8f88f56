package obtator.jauthentication.crypt;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jutils.DigestHex;

/**
 * AES-128-CBC over one half of the 104-byte key block of a {@link CipherContext}. The key block is
 * laid out as client MAC key (20), server MAC key (20), client key (16), server key (16), client IV
 * (16), server IV (16). The client encrypts with the client half and decrypts with the server
 * half. Each message is padded (PKCS#5) and encrypted with the current IV; the last ciphertext
 * block becomes the IV of the next message, so both ends must handle the messages in order.
 */
class ContextWrapper implements MessageCipher {
    private static final Logger logger = LogManager.getLogger(ContextWrapper.class);
    private static final int MAC_LENGTH = CipherContext.SHA1_LENGTH;
    private static final int KEY_LENGTH = 16;
    private static final int IV_LENGTH = 16;

    private final CipherSession session;
    private final boolean decrypt;
    private SecretKeySpec key;
    private SecretKeySpec macKey;
    private byte[] iv;
    private byte[] scrambleKey;
    private int cipherId;

    ContextWrapper(CipherSession session, boolean decrypt) {
        this.session = session;
        this.decrypt = decrypt;
        if (session instanceof CipherContext && session.isValid()) {
            byte[] keyBlock = ((CipherContext) session).getKeyBlock();
            // decrypting uses what the server writes, encrypting what the client writes
            int half = decrypt ? 1 : 0;
            byte[] mac = Arrays.copyOfRange(keyBlock, half * MAC_LENGTH, (half + 1) * MAC_LENGTH);
            int keyStart = 2 * MAC_LENGTH + half * KEY_LENGTH;
            int ivStart = 2 * MAC_LENGTH + 2 * KEY_LENGTH + half * IV_LENGTH;
            this.macKey = new SecretKeySpec(mac, "HmacSHA1");
            this.key = new SecretKeySpec(Arrays.copyOfRange(keyBlock, keyStart, keyStart + KEY_LENGTH), "AES");
            this.iv = Arrays.copyOfRange(keyBlock, ivStart, ivStart + IV_LENGTH);
            this.scrambleKey = Arrays.copyOf(mac, KEY_LENGTH);
            this.cipherId = cipherIdOf(this.key.getEncoded());
        } else {
            logger.error("Cipher session is not established, no {} context", decrypt ? "decrypting" : "encrypting");
        }
    }

    private static int cipherIdOf(byte[] keyBytes) {
        return ByteBuffer.wrap(DigestHex.newSha256Digest().digest(keyBytes)).getInt();
    }

    @Override
    public synchronized String encrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        iv = Arrays.copyOfRange(encrypted, encrypted.length - IV_LENGTH, encrypted.length);
        return Base64.getEncoder().encodeToString(encrypted);
    }

    @Override
    public synchronized byte[] decrypt(String text) throws Exception {
        byte[] encrypted = Base64.getDecoder().decode(text.trim());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] plain = cipher.doFinal(encrypted);
        iv = Arrays.copyOfRange(encrypted, encrypted.length - IV_LENGTH, encrypted.length);
        return plain;
    }

    @Override
    public byte[] digest(byte[] data) throws java.security.GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(macKey);
        return mac.doFinal(data);
    }

    @Override
    public synchronized byte[] getKey() {
        return scrambleKey == null ? null : scrambleKey.clone();
    }

    @Override
    public synchronized void setKey(byte[] key) {
        this.scrambleKey = key.clone();
    }

    @Override
    public int getCipherId() {
        return cipherId;
    }

    @Override
    public synchronized byte[] getCipherState() {
        return iv == null ? null : iv.clone();
    }

    @Override
    public boolean isValid() {
        return key != null;
    }

    @Override
    public boolean isInitialized() {
        return key != null && macKey != null;
    }

    @Override
    public boolean isEstablished() {
        return session.isValid();
    }

    @Override
    public String toString() {
        return "ContextWrapper[" + (decrypt ? "decrypt" : "encrypt") + ",id=" + Integer.toHexString(cipherId) + "]";
    }
}
