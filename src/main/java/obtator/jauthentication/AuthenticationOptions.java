package obtator.jauthentication;

/**
 * What a connect request offers about the client's tokens and limits. The no-argument form
 * offers nothing (password login, no version limits, no timeout); the dispatcher names the token
 * type when it re-authenticates with a stored session token.
 */
public class AuthenticationOptions {
    private final TokenType tokenType;
    private final int minVersion;
    private final int maxVersion;
    private final long timeout;
    private final String commPortInfo;
    private final boolean tstBasedOnPin;
    private final String label;

    public AuthenticationOptions() {
        this(TokenType.PWD);
    }

    public AuthenticationOptions(TokenType tokenType) {
        this.tokenType = tokenType;
        this.minVersion = 0;
        this.maxVersion = 0;
        this.timeout = Long.MAX_VALUE;
        this.commPortInfo = "";
        this.tstBasedOnPin = false;
        this.label = null;
    }

    public TokenType getTokenType() {
        return tokenType;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    /**
     * Long.MAX_VALUE means no timeout.
     */
    public long getTimeout() {
        return timeout;
    }

    public String getCommPortInfo() {
        return commPortInfo;
    }

    public boolean isTstBasedOnPin() {
        return tstBasedOnPin;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Single sign-on offers every token the client holds at once; this client offers one.
     */
    public boolean isSsoEnabled() {
        return false;
    }

    public boolean hasSoftToken() {
        return tokenType == TokenType.SOFT;
    }

    public boolean hasPermSofToken() {
        return tokenType == TokenType.PERMANENT;
    }

    public boolean hasTwsRoToken() {
        return tokenType == TokenType.TWSRO;
    }

    public boolean hasTouchSoftToken() {
        return tokenType == TokenType.TST;
    }

    /**
     * Valid once a token type other than the password is named.
     */
    public boolean isValid() {
        return tokenType != TokenType.PWD && tokenType != TokenType.UNKNOWN;
    }
}
