/*
 * Derives a session token of another type by hashing the old value with SHA-1 behind a prefix
 * built from the machine ID and a per-type label. It also gives masked and short hashed text forms
 * of token values.
 */
package obtator.jauthentication;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.logging.log4j.LogManager;

import obtator.jclient.login.MachineInfoRegistry;

public class TokenFormatter {

    private TokenFormatter() {
    }

    public static SessionToken convert(SessionToken token, TokenType newType) {

        final boolean guardE = Flags.guardE();

        SessionToken newToken;

        // A null token, or any token while Flags.guardE() is set, is returned as the same object.
        // The same happens when the target type is null or unchanged.
        if(guardE || token == null) {
            newToken = token;
        } else if (newType == null || newType.equals(token.getType())) {
            newToken = token;
        } else {

            BigInteger inputToken = token.getValue();

            String prefix = null;
            // Targets accepted by TokenType.isSoft, isTst or isRst get the label "ST", "TST" or
            // none; any other target type throws.
            if(TokenType.isSoft(newType)) {
                prefix = getPrefix("ST");
            } else if (TokenType.isTst(newType)) {
                prefix = getPrefix("TST");
            } else if(TokenType.isRst(newType)) {
                prefix = getPrefix("");
            } else {
                throw new IllegalArgumentException("Unsupported conversion to token type " + newType);
            }
            LogManager.getLogger(TokenFormatter.class).info("Converting {} token to {} [token={},prefix={}]...", token.getType(), newType, mask(inputToken), prefix);
            BigInteger newTokenValue = sha1(prefix, inputToken);

            newToken = new SessionToken(newTokenValue, newType);
        }

        return newToken;

    }

    public static String mask(BigInteger inputToken) {
        // Shows the first five hex digits, so the value needs at least five of them (0x10000 or
        // more); shorter text makes substring throw.
        return inputToken != null ? inputToken.toString(16).substring(0, 5) + "XXXXX.." : "NULL";
    }

    /**
     * Returns a short hex hash of the token.
     */
    public static String toHexHash(BigInteger inputToken) {
        // intValue keeps only the low 32 bits of the digest, and toHexString drops leading zeros,
        // so the result has at most eight hex digits.
        return Integer.toHexString(sha1(null, inputToken).intValue());
    }

    private static String getPrefix(String tokenTypeLabel) {
        return MachineInfoRegistry.getMachineInfo().getId().toString() + tokenTypeLabel;
    }

    private static BigInteger sha1(String prefix, BigInteger inputToken) {

        final boolean guardE = Flags.guardE();

        BigInteger newTokenValue = null;

        try {
            MessageDigest sha1Digest = MessageDigest.getInstance("SHA-1");

            // The ASCII prefix is hashed before the token's two's-complement bytes, and each
            // passes through ByteUtils.toBigEndian. With Flags.guardE() set, the digest is taken
            // over empty input.
            if (!guardE) {
                if(prefix != null) {
                    byte[] bigEndianPrefix = ByteUtils.toBigEndian(new BigInteger(1, prefix.getBytes(StandardCharsets.US_ASCII)).toByteArray());
                    sha1Digest.update(bigEndianPrefix);
                }

                byte[] bigEndianTokenValue = ByteUtils.toBigEndian(inputToken.toByteArray());
                sha1Digest.update(bigEndianTokenValue);
            }

            newTokenValue = new BigInteger(1, sha1Digest.digest());
        } catch (NoSuchAlgorithmException nae) {
            LogManager.getLogger(TokenFormatter.class).catching(nae);
        }
        return newTokenValue;
    }
}
