/*
 * Plays the server half of the own-encryption handshake against CipherContext. It builds a
 * three-certificate chain once per class with the JDK's keytool and signs a Diffie-Hellman public
 * value with the chain's leaf key. It then writes random, value, signature and chain in the
 * semicolon format the client parses. The positive test recomputes the shared secret from the
 * server's side and derives the key block with a separate TLS 1.0 PRF, so any mismatch shows the
 * client derived it differently. The negative test signs with a key that does not belong to the
 * leaf certificate.
 */
package obtator.jauthentication.crypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obtator.jauthentication.ByteUtils;

/**
 * The own-encryption handshake (job 1) as the login server does it: a 3-certificate chain under
 * "CN=prod.keyserver.example, ...", the server's DH value and a signature over it, and the
 * TLS 1.0 PRF key block the client must derive alike.
 */
class SecureChannelHandshakeTest {
    /**
     * Modulus for the server's public value and for the shared secret; the key blocks only match
     * if the client computes modulo the same number.
     */
    private static final BigInteger P = new BigInteger(
            "167609434410335061345139523764350090260135525329813904557420930309800865859473551531551523800013916573891864789934747039010546328480848979516637673776605610374669426214776197828492691384519453218253702788022233205683635831626913357154941914129985489522629902540768368409482248290641036967659389658897350067939");
    private static final String PASS = "standin";

    @TempDir
    static Path dir;
    private static KeyStore keys;

    /**
     * Runs keytool from the running JDK inside the temp directory. Its merged output is read to
     * the end so a full pipe cannot stall it, and a nonzero exit stops the setup.
     */
    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + Arrays.toString(args));
        }
    }

    @BeforeAll
    static void makeChain() throws Exception {
        // Shared key store options appended to every command; one PKCS12 file holds all three
        // entries.
        String[] store = { "-keystore", "ks.p12", "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS };
        // The bc:c extension marks root, and the intermediate below, as certificate authorities.
        keytool(concat(new String[] { "-genkeypair", "-alias", "root", "-keyalg", "RSA", "-dname", "CN=Root, O=Stand-in", "-ext", "bc:c" }, store));
        keytool(concat(new String[] { "-genkeypair", "-alias", "inter", "-keyalg", "RSA", "-dname", "CN=prod.keyserver.example, O=Stand-in" }, store));
        keytool(concat(new String[] { "-certreq", "-alias", "inter", "-file", "inter.csr" }, store));
        keytool(concat(new String[] { "-gencert", "-alias", "root", "-infile", "inter.csr", "-outfile", "inter.pem", "-ext", "bc:c" }, store));
        // Importing the signed reply replaces the intermediate's self-signed certificate with a
        // chain under root. The same is done for leaf below, so leaf's chain ends up with three
        // certificates.
        keytool(concat(new String[] { "-importcert", "-alias", "inter", "-file", "inter.pem", "-noprompt" }, store));
        keytool(concat(new String[] { "-genkeypair", "-alias", "leaf", "-keyalg", "RSA", "-dname", "CN=login, O=Stand-in" }, store));
        keytool(concat(new String[] { "-certreq", "-alias", "leaf", "-file", "leaf.csr" }, store));
        keytool(concat(new String[] { "-gencert", "-alias", "inter", "-infile", "leaf.csr", "-outfile", "leaf.pem" }, store));
        keytool(concat(new String[] { "-importcert", "-alias", "leaf", "-file", "leaf.pem", "-noprompt" }, store));
        keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve("ks.p12").toFile())) {
            keys.load(in, PASS.toCharArray());
        }
    }

    private static String[] concat(String[] a, String[] b) {
        String[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * TLS P_hash: A(0) is the seed, A(i) = HMAC(A(i-1)), and each output block is HMAC(A(i)
     * followed by seed), cut at length. For 48 bytes, HmacMD5 (16-byte blocks) runs three rounds,
     * and HmacSHA1 (20-byte blocks) also runs three, copying only 8 bytes the last time.
     */
    private static byte[] pHash(String algorithm, byte[] secret, byte[] seed, int length) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(secret, algorithm));
        byte[] out = new byte[length];
        byte[] a = seed;
        int pos = 0;
        while (pos < length) {
            a = mac.doFinal(a);
            // update followed by doFinal(seed) hashes A(i) and then the seed in one MAC, and
            // leaves the MAC ready for the next round.
            mac.update(a);
            byte[] block = mac.doFinal(seed);
            int n = Math.min(block.length, length - pos);
            System.arraycopy(block, 0, out, pos, n);
            pos += n;
        }
        return out;
    }

    private static byte[] prf(byte[] secret, String label, byte[] seed, int length) throws Exception {
        // The two halves overlap by one byte when the secret's length is odd: for 5 bytes, half is
        // 3, s1 takes bytes 0 to 2 and s2 takes bytes 2 to 4.
        int half = (secret.length + 1) / 2;
        byte[] s1 = Arrays.copyOfRange(secret, 0, half);
        byte[] s2 = Arrays.copyOfRange(secret, secret.length - half, secret.length);
        byte[] labelSeed = concatBytes(label.getBytes("US-ASCII"), seed);
        byte[] md5 = pHash("HmacMD5", s1, labelSeed, length);
        byte[] sha = pHash("HmacSHA1", s2, labelSeed, length);
        for (int i = 0; i < length; i++) {
            md5[i] ^= sha[i];
        }
        return md5;
    }

    private static byte[] concatBytes(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /**
     * Server's handshake text: base64 random, base64 value, base64 signature over the value's
     * unsigned bytes, the chain length, then each certificate, leaf first, with every field ending
     * in ';'. With validSignature false, the signature comes from the intermediate's key, which
     * does not match the leaf certificate that is sent.
     */
    private String context(byte[] serverRandom, BigInteger serverPublic, boolean validSignature) throws Exception {
        Certificate[] chain = keys.getCertificateChain("leaf");
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign((PrivateKey) keys.getKey(validSignature ? "leaf" : "inter", PASS.toCharArray()));
        signature.update(ByteUtils.stripSign(serverPublic.toByteArray()));
        StringBuilder text = new StringBuilder();
        text.append(b64(serverRandom)).append(';').append(b64(ByteUtils.stripSign(serverPublic.toByteArray()))).append(';')
                .append(b64(signature.sign())).append(';').append(chain.length).append(';');
        for (Certificate cert : chain) {
            text.append(b64(cert.getEncoded())).append(';');
        }
        return text.toString();
    }

    @Test
    void clientDerivesTheServersKeyBlock() throws Exception {
        CipherContext client = new CipherContext(38);
        byte[] serverRandom = new byte[32];
        new SecureRandom().nextBytes(serverRandom);
        // Server's private exponent b; its public value is 2 to the power b mod P.
        BigInteger b = new BigInteger(256, new SecureRandom());
        BigInteger serverPublic = BigInteger.valueOf(2).modPow(b, P);

        assertTrue(client.initialize(context(serverRandom, serverPublic, true)).isSuccess());
        assertTrue(client.isValid());

        // Premaster secret from the server's side: the client's public value to the power b. The
        // client random, trimmed and sized to 32 bytes, comes first in the seed, followed by the
        // server random, and both PRF steps use this one seed.
        byte[] preMaster = ByteUtils.trim(client.getPublicKey2().modPow(b, P).toByteArray());
        byte[] seed = concatBytes(ByteUtils.resize(ByteUtils.trim(client.getRandom().toByteArray()), 32), serverRandom);
        byte[] master = prf(preMaster, "master secret", seed, 48);
        assertArrayEquals(prf(master, "key expansion", seed, CipherContext.KEY_BLOCK_LENGTH), client.getKeyBlock());
    }

    @Test
    void aSignatureByAnotherKeyIsRefused() throws Exception {
        CipherContext client = new CipherContext(38);
        BigInteger serverPublic = BigInteger.valueOf(2).modPow(BigInteger.TEN, P);
        // Unlike the positive case, the signature here is by another key, so initialize must
        // report failure and leave the context invalid.
        assertFalse(client.initialize(context(new byte[32], serverPublic, false)).isSuccess());
        assertFalse(client.isValid());
    }
}
