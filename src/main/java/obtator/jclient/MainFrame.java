package obtator.jclient;

/**
 * Marks the main frame of the application.
 */
public interface MainFrame {
}
