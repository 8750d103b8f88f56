package trader.common;

/**
 * Marks the window that handles the login session.
 */
public interface SessionHandler {
}
