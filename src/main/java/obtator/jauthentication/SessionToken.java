package obtator.jauthentication;

import java.math.BigInteger;

/**
 * A session token: the key value agreed at login (for example the SRP key K) and its type.
 */
public class SessionToken {
    private final BigInteger value;
    private final TokenType type;

    public SessionToken(BigInteger value, TokenType type) {
        this.value = value;
        this.type = type;
    }

    /**
     * Rebuilds a stored token from its bytes (BigInteger.toByteArray) and its type value.
     */
    public SessionToken(byte[] data, long typeValue) {
        this(new BigInteger(data), TokenType.forValue(typeValue));
    }

    public BigInteger getValue() {
        return value;
    }

    public BigInteger getData() {
        return value;
    }

    public TokenType getType() {
        return type;
    }

    /**
     * The read-only (TWSRO) token derived from this one.
     */
    public SessionToken readOnlyCopy() {
        return TokenFormatter.convert(this, TokenType.TWSRO);
    }

    /**
     * The token kept for a restart: a soft token is stored as its derived TST token.
     */
    public SessionToken copyAsStored() {
        return TokenFormatter.convert(this, TokenType.TST);
    }

    @Override
    public String toString() {
        return "SessionToken[type=" + type + ",value=" + TokenFormatter.mask(value) + "]";
    }
}
