package obtator.jauthentication;

/**
 * Holds an authentication handler.
 */
public interface AuthValueHolder {
    /**
     * Holds a single AuthHandler, which getValue reads and setValue replaces.
     */
    AuthHandler getValue();

    void setValue(AuthHandler value);
}
