/*
 * Immutable result of a login prompt: a label, auto-login and remember-me flags, silent and locked
 * flags, and an untyped extra value. The shorter constructors chain down to the six-argument one,
 * filling silent and locked with false and extra with null.
 */
package obtator.jauthentication;

public class AuthResponse {

    private final String label;
    private final boolean autoLogin;
    private final boolean rememberMe;
    public final String getLabel() { return this.label; }
    public final boolean isAutoLogin() { return this.autoLogin; }
    public final boolean isRememberMe() { return this.rememberMe; }
    public final boolean isSilent() { return this.silent; }
    public final boolean isLocked() { return this.locked; }
    public final Object getExtra() { return this.extra; }
    /**
     * Compares extra with the boxed value 2099 through StringUtils.safeEquals.
     */
    public final boolean isLegacyVersion() { return obtator.jutils.StringUtils.safeEquals(this.extra, 2099); }
    private final boolean silent;
    private final boolean locked;
    private final Object extra;

    public AuthResponse(String label, boolean autoLogin, boolean rememberMe) {
        this(label, autoLogin, rememberMe, false);
    }

    public AuthResponse(String label, boolean autoLogin, boolean rememberMe, boolean isSilent) {
        this(label, autoLogin, rememberMe, isSilent, null, false);
    }

    /**
     * Same as the six-argument form with locked set to false.
     */
    public AuthResponse(String label, boolean autoLogin, boolean rememberMe, boolean isSilent, Object extra) {
        this(label, autoLogin, rememberMe, isSilent, extra, false);
    }

    /**
     * The only constructor that assigns fields; the others reach it through this(...).
     */
    public AuthResponse(String label, boolean autoLogin, boolean rememberMe, boolean isSilent, Object extra, boolean locked) {
        this.label = label;
        this.autoLogin = autoLogin;
        this.rememberMe = rememberMe;
        this.silent = isSilent;
        this.extra = extra;
        this.locked = locked;
    }
}
