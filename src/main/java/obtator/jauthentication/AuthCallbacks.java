package obtator.jauthentication;

/**
 * The login context a default challenge controller belongs to (the login session).
 */
public interface AuthCallbacks {
}
