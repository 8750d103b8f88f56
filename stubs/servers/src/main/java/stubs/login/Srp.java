package stubs.login;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Stand-in login server: the server side of the password check as the launcher's SrpMessage
 * computes it (SRP-6 with k = 3 and SHA-1; every number hashed as its big-endian bytes without a
 * sign byte; x = H(salt | H(user ":" password)), u = H(A | B), K = H(S),
 * M1 = H(H(N) xor H(g) | H(user) | salt | A | B | K)). The verifier is made from the password in
 * the user file for each login.
 */
final class Srp {

    /** The 1024-bit group the launcher also uses for its own key exchange, generator 2. */
    static final BigInteger N = new BigInteger(
            "EEAF0AB9ADB38DD69C33F80AFA8FC5E86072618775FF3C0B9EA2314C9C256576D674DF7496EA81D3383B4813D692C6E0"
            + "E0D5D8E250B98BE48E495C1D6089DAD15DC7D7B46154D6B6CE8EF4AD69B15D4982559B297BCF1885C529F566660E57EC"
            + "68EDBC3C05726CC02FD4CBF4976EAA9AFD5138FE8376435B9FC61D2FC0EB06E3", 16);
    static final BigInteger G = BigInteger.valueOf(2);
    private static final BigInteger K_MULT = BigInteger.valueOf(3);
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String user;
    private final BigInteger salt;
    private final BigInteger verifier;
    private final BigInteger b;
    private final BigInteger serverPublic;
    private BigInteger clientPublic;
    private BigInteger sessionKey;

    Srp(String user, String password) {
        this.user = user;
        this.salt = new BigInteger(1, randomBytes(16));
        BigInteger x = new BigInteger(1, sha1(bytes(salt), sha1((user + ":" + password).getBytes(StandardCharsets.US_ASCII))));
        this.verifier = G.modPow(x, N);
        this.b = new BigInteger(256, RANDOM);
        this.serverPublic = K_MULT.multiply(verifier).add(G.modPow(b, N)).mod(N);
    }

    String saltHex() {
        return salt.toString(16);
    }

    String serverPublicHex() {
        return serverPublic.toString(16);
    }

    /** Takes the client's A; false when it is not usable (A mod N = 0). */
    boolean setClientPublic(String hex) {
        clientPublic = new BigInteger(hex, 16);
        if (clientPublic.mod(N).signum() == 0) {
            return false;
        }
        BigInteger u = new BigInteger(1, sha1(bytes(clientPublic), bytes(serverPublic)));
        BigInteger s = clientPublic.multiply(verifier.modPow(u, N)).modPow(b, N);
        sessionKey = new BigInteger(1, sha1(bytes(s)));
        return true;
    }

    /** Whether the client's proof M1 shows it knows the password. */
    boolean checkProof(String m1Hex) {
        if (sessionKey == null || m1Hex == null || m1Hex.isEmpty()) {
            return false;
        }
        byte[] hn = sha1(bytes(N));
        byte[] hg = sha1(bytes(G));
        byte[] xor = new byte[hn.length];
        for (int i = 0; i < xor.length; i++) {
            xor[i] = (byte) (hn[i] ^ hg[i]);
        }
        byte[] expected = sha1(xor, sha1(user.getBytes(StandardCharsets.US_ASCII)), bytes(salt), bytes(clientPublic),
                bytes(serverPublic), bytes(sessionKey));
        return new BigInteger(1, expected).equals(new BigInteger(m1Hex, 16));
    }

    /** K, the session key both sides now share (the launcher keeps it as its session token). */
    BigInteger sessionKey() {
        return sessionKey;
    }

    static byte[] bytes(BigInteger n) {
        byte[] b = n.toByteArray();
        return b.length > 1 && b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    static byte[] sha1(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            for (byte[] p : parts) {
                md.update(p);
            }
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
