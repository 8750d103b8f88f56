package obtator.jauthentication;

/**
 * Why a login failed: the text to show (or "SUPPRESS_MESSAGE_BOX"), whether no message box is
 * wanted, and a failure code.
 */
public class AuthFailure {
    private final String message;
    private final boolean silent;
    private final int code;

    public AuthFailure(String message, boolean silent, int code) {
        this.message = message;
        this.silent = silent;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSilent() {
        return silent;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AuthFailure[" + code + (silent ? ",silent" : "") + "," + message + "]";
    }
}
