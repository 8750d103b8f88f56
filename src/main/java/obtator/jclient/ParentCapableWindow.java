package obtator.jclient;

/**
 * A window of the main application that may be the parent of a dialog.
 */
public interface ParentCapableWindow {
    boolean canBeParent();

    boolean isModal();
}
