package obtator.jauthentication.crypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * The own encryption's symmetric part (job 1), as the login server sees it: the client encrypts
 * with the client half of the key block and chains the IV, decrypts what the server encrypts with
 * the server half, and digests with its half's MAC key.
 */
class ContextWrapperTest {

    private static byte[] keyBlock() {
        byte[] keyBlock = new byte[CipherContext.KEY_BLOCK_LENGTH];
        for (int i = 0; i < keyBlock.length; i++) {
            keyBlock[i] = (byte) (i * 7 + 3);
        }
        return keyBlock;
    }

    static CipherContext session() {
        CipherContext session = new CipherContext(38);
        session.setKeyBlock(keyBlock());
        return session;
    }

    private static Cipher server(int mode, int keyStart, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(keyBlock(), keyStart, keyStart + 16), "AES"),
                new IvParameterSpec(iv));
        return cipher;
    }

    @Test
    void serverDecryptsWhatTheClientEncrypts() throws Exception {
        MessageCipher encryptor = CipherContextFactory.createWrapper(session(), false);
        assertTrue(encryptor.isValid());
        byte[] iv = Arrays.copyOfRange(keyBlock(), 72, 88);
        for (String text : new String[] { "#%#%first frame", "second frame, chained" }) {
            byte[] wire = Base64.getDecoder().decode(encryptor.encrypt(text.getBytes(StandardCharsets.US_ASCII)));
            assertEquals(text, new String(server(Cipher.DECRYPT_MODE, 40, iv).doFinal(wire), StandardCharsets.US_ASCII));
            iv = Arrays.copyOfRange(wire, wire.length - 16, wire.length);
            assertArrayEquals(iv, encryptor.getCipherState());
        }
    }

    @Test
    void clientDecryptsWhatTheServerEncrypts() throws Exception {
        MessageCipher decryptor = CipherContextFactory.createWrapper(session(), true);
        byte[] wire = server(Cipher.ENCRYPT_MODE, 56, Arrays.copyOfRange(keyBlock(), 88, 104))
                .doFinal("38;523;".getBytes(StandardCharsets.US_ASCII));
        assertEquals("38;523;", new String(decryptor.decrypt(Base64.getEncoder().encodeToString(wire)),
                StandardCharsets.US_ASCII));
    }

    @Test
    void digestIsHmacOfTheClientMacKey() throws Exception {
        MessageCipher encryptor = CipherContextFactory.createWrapper(session(), false);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(Arrays.copyOfRange(keyBlock(), 0, 20), "HmacSHA1"));
        byte[] data = "9=12\u000135=0\u0001".getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(mac.doFinal(data), encryptor.digest(data));
        assertArrayEquals(Arrays.copyOfRange(keyBlock(), 0, 16), encryptor.getKey());
    }

    @Test
    void theCipherIdShownInTheLogIsNotTheKeysFirstBytes() {
        MessageCipher encryptor = CipherContextFactory.createWrapper(session(), false);
        assertNotEquals(ByteBuffer.wrap(keyBlock(), 40, 4).getInt(), encryptor.getCipherId());
    }
}
