package obtator.jclient;

/**
 * Marks a frame of the client application that challenge dialogs are shown as windows of.
 */
public interface ClientFrame {
}
