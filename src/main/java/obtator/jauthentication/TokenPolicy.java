package obtator.jauthentication;

/**
 * Decides whether the security code must be requested (sent by SMS or voice) before the user can
 * enter it: that is so for a chosen delivery channel, unless a soft session token is used.
 */
public class TokenPolicy {
    public static final TokenPolicy current = new TokenPolicy();

    public boolean accepts(int tokenType, int challenge) {
        return challenge > 0 && !TokenType.isSoft(tokenType);
    }
}
