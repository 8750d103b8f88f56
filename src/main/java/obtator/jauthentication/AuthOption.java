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

    /**
     * True when the option carries a value (hardware information sent in the connect request).
     */
    public boolean hasHardwareInfo() {
        return value != null && !value.isEmpty();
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
