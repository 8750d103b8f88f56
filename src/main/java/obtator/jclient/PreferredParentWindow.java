package obtator.jclient;

/**
 * Marks a window that dialogs take as their parent even when it is not the active one.
 */
public interface PreferredParentWindow {
}
