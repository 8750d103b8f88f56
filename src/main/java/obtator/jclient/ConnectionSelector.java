package obtator.jclient;

/**
 * Marks a window in which the user chooses the connection of the login (server, SSL).
 */
public interface ConnectionSelector {
}
