package obtator.jtscomponents;

/**
 * Marks a window that owns the dialogs opened from it.
 */
public interface WindowOwner {
}
