package stubs.login;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.KeyMaker;
import stubs.Log;

/**
 * Stand-in login server: the server side of the launcher's own encryption on a plain port (its
 * CipherContext handshake and the symmetric cipher of its ContextWrapper). The client sends its
 * random and Diffie-Hellman value (NS 532); the server answers (NS 533) with its random, its
 * Diffie-Hellman value, a SHA1withRSA signature over that value made with the key of the first
 * certificate, and a chain of three certificates made at start with keytool: the key certificate,
 * the certificate that signed it (subject "CN=prod.keyserver.example, ...", the name the client
 * asks for) and a self-signed root the client anchors the path at. Both then derive the TLS 1.0
 * PRF key block; each direction is AES/CBC/PKCS5 with its half of the block, the IV chained over
 * the messages, text Base64.
 */
final class SecureChannel {

    static final BigInteger P = Srp.N;
    static final BigInteger G = BigInteger.valueOf(2);
    private static final int KEY_BLOCK_LENGTH = 104;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The signing key and certificate chain, made once per start. */
    static final class ServerKeys {
        final PrivateKey key;
        final Certificate[] chain;

        private ServerKeys(PrivateKey key, Certificate[] chain) {
            this.key = key;
            this.chain = chain;
        }

        static ServerKeys make() throws Exception {
            File dir = Files.createTempDirectory("stub-channel-keys").toFile();
            File store = new File(dir, "chain.p12");
            String pw = KeyMaker.PASSWORD;
            String[] common = {"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", pw, "-keypass", pw};
            gen("root", "CN=Launcher stand-in root, O=Launcher stubs", "bc:c", common);
            gen("ca", "CN=prod.keyserver.example, OU=Stand-in, O=Launcher stubs", "bc:c", common);
            sign("ca", "root", "bc:c", dir, common);
            gen("key", "CN=Stand-in channel key, OU=Stand-in, O=Launcher stubs", null, common);
            sign("key", "ca", null, dir, common);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, pw.toCharArray());
            }
            Certificate[] chain = ks.getCertificateChain("key");
            PrivateKey key = (PrivateKey) ks.getKey("key", pw.toCharArray());
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
            if (chain == null || chain.length != 3) {
                throw new IllegalStateException("channel key chain has " + (chain == null ? 0 : chain.length) + " certificates");
            }
            Log.info("login", "own-encryption key made (certificate chain of %d)", chain.length);
            return new ServerKeys(key, chain);
        }

        private static void gen(String alias, String dname, String ext, String[] common) throws Exception {
            String[] args = {"-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", dname};
            if (ext != null) {
                args = concat(args, new String[] {"-ext", ext});
            }
            KeyMaker.keytool(concat(args, common));
        }

        private static void sign(String alias, String issuer, String ext, File dir, String[] common) throws Exception {
            File req = new File(dir, alias + ".csr");
            File crt = new File(dir, alias + ".crt");
            KeyMaker.keytool(concat(new String[] {"-certreq", "-alias", alias, "-file", req.getPath()}, common));
            String[] gencert = {"-gencert", "-alias", issuer, "-validity", "30", "-infile", req.getPath(), "-outfile", crt.getPath()};
            if (ext != null) {
                gencert = concat(gencert, new String[] {"-ext", ext});
            }
            KeyMaker.keytool(concat(gencert, common));
            KeyMaker.keytool(concat(new String[] {"-importcert", "-noprompt", "-alias", alias, "-file", crt.getPath()}, common));
        }

        private static String[] concat(String[] a, String[] b) {
            String[] r = Arrays.copyOf(a, a.length + b.length);
            System.arraycopy(b, 0, r, a.length, b.length);
            return r;
        }
    }

    private final Direction fromClient;
    private final Direction toClient;

    private SecureChannel(Direction fromClient, Direction toClient) {
        this.fromClient = fromClient;
        this.toClient = toClient;
    }

    /**
     * Answers a 532 body ({@code 0;port;B64(clientRandom);B64(clientDH);}): returns the channel and
     * fills {@code answer[0]} with the 533 fields after "version;533;".
     */
    static SecureChannel accept(ServerKeys keys, String clientRandomB64, String clientDhB64, String[] answer) throws Exception {
        byte[] clientRandom = resize(Base64.getDecoder().decode(clientRandomB64.trim()), 32);
        BigInteger clientDh = new BigInteger(1, Base64.getDecoder().decode(clientDhB64.trim()));

        byte[] serverRandom = new byte[32];
        RANDOM.nextBytes(serverRandom);
        int now = (int) (System.currentTimeMillis() / 1000);
        serverRandom[0] = (byte) (now >>> 24);
        serverRandom[1] = (byte) (now >>> 16);
        serverRandom[2] = (byte) (now >>> 8);
        serverRandom[3] = (byte) now;
        BigInteger priv = new BigInteger(256, RANDOM);
        BigInteger pub = G.modPow(priv, P);

        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(keys.key);
        sig.update(Srp.bytes(pub));
        byte[] signature = sig.sign();

        Base64.Encoder b64 = Base64.getEncoder();
        StringBuilder sb = new StringBuilder();
        sb.append(b64.encodeToString(serverRandom)).append(';');
        sb.append(b64.encodeToString(Srp.bytes(pub))).append(';');
        sb.append(b64.encodeToString(signature)).append(';');
        sb.append(keys.chain.length).append(';');
        for (Certificate c : keys.chain) {
            sb.append(b64.encodeToString(c.getEncoded())).append(';');
        }
        answer[0] = sb.toString();

        byte[] preMaster = trim(clientDh.modPow(priv, P).toByteArray());
        byte[] seed = concat(clientRandom, serverRandom);
        byte[] master = prf(preMaster, "master secret", seed, 48);
        byte[] block = prf(master, "key expansion", seed, KEY_BLOCK_LENGTH);
        return new SecureChannel(new Direction(block, 0, Cipher.DECRYPT_MODE), new Direction(block, 1, Cipher.ENCRYPT_MODE));
    }

    /** Decrypts the Base64 text of a 534 from the client: the whole inner frame. */
    byte[] decrypt(String text) throws Exception {
        return fromClient.run(Base64.getDecoder().decode(text.trim()));
    }

    /** Encrypts a whole frame for a 534 to the client. */
    String encrypt(byte[] frame) throws Exception {
        return Base64.getEncoder().encodeToString(toClient.run(frame));
    }

    /** One direction: its half of the key block, the IV chained over the messages. */
    private static final class Direction {
        private final SecretKeySpec key;
        private final int mode;
        private byte[] iv;

        Direction(byte[] block, int half, int mode) {
            int keyStart = 40 + half * 16;
            int ivStart = 72 + half * 16;
            this.key = new SecretKeySpec(Arrays.copyOfRange(block, keyStart, keyStart + 16), "AES");
            this.iv = Arrays.copyOfRange(block, ivStart, ivStart + 16);
            this.mode = mode;
        }

        synchronized byte[] run(byte[] data) throws Exception {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, key, new IvParameterSpec(iv));
            byte[] out = c.doFinal(data);
            byte[] cipherText = mode == Cipher.ENCRYPT_MODE ? out : data;
            iv = Arrays.copyOfRange(cipherText, cipherText.length - 16, cipherText.length);
            return out;
        }
    }

    /** TLS 1.0 PRF: P_MD5 over the first half of the secret XOR P_SHA1 over the second. */
    static byte[] prf(byte[] secret, String label, byte[] seed, int length) throws Exception {
        int half = secret.length / 2;
        int len = half + (secret.length & 1);
        byte[] s1 = Arrays.copyOfRange(secret, 0, len);
        byte[] s2 = Arrays.copyOfRange(secret, half, half + len);
        byte[] labelSeed = concat(label.getBytes("US-ASCII"), seed);
        byte[] a = pHash("HmacMD5", s1, labelSeed, length);
        byte[] b = pHash("HmacSHA1", s2, labelSeed, length);
        for (int i = 0; i < length; i++) {
            a[i] ^= b[i];
        }
        return a;
    }

    private static byte[] pHash(String alg, byte[] secret, byte[] seed, int length) throws Exception {
        Mac mac = Mac.getInstance(alg);
        mac.init(new SecretKeySpec(secret, alg));
        byte[] out = new byte[length];
        byte[] a = mac.doFinal(seed);
        int pos = 0;
        while (pos < length) {
            mac.update(a);
            mac.update(seed);
            byte[] chunk = mac.doFinal();
            int n = Math.min(chunk.length, length - pos);
            System.arraycopy(chunk, 0, out, pos, n);
            pos += n;
            a = mac.doFinal(a);
        }
        return out;
    }

    private static byte[] trim(byte[] b) {
        int start = 0;
        while (start < b.length - 1 && b[start] == 0) {
            start++;
        }
        return Arrays.copyOfRange(b, start, b.length);
    }

    private static byte[] resize(byte[] b, int length) {
        if (b.length >= length) {
            return Arrays.copyOfRange(b, b.length - length, b.length);
        }
        byte[] r = new byte[length];
        System.arraycopy(b, 0, r, length - b.length, b.length);
        return r;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
