package obtator.jtscomponents.plaf;

/**
 * An input field of the launcher: whether it must be filled in, and a refresh of its look.
 */
public interface LauncherField {

    boolean isRequired();

    void refresh();
}
