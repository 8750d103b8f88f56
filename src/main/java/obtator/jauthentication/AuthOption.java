package obtator.jauthentication;

public class AuthOption {
    private final String value;
    private final boolean secure;

    /**
     * @return the secure
     */
    public boolean isSecure() {
        return secure;
    }

    public AuthOption(String value, boolean secure) {
        this.value = value;
        this.secure = secure;
    }

    @Override
    public String toString() {
        return obtator.jutils.StringUtils.nullToEmpty(value);
    }

    /**
     * Shared instance with a null value and secure false; toString passes the value through
     * nullToEmpty.
     */
    public static final AuthOption EMPTY = new AuthOption(null, false);
}
