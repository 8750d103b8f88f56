package obtator.jauthentication;

/**
 * Decides whether the security code must be requested (sent by SMS or voice) before the user can
 * enter it: that is so whenever a delivery channel (a nonzero token index) was chosen. The token
 * type the session holds at that point (the soft token of the password step) does not change it.
 */
public class TokenPolicy {
    public static final TokenPolicy current = new TokenPolicy();

    public boolean accepts(int tokenType, int challenge) {
        return challenge > 0;
    }
}
