package obtator.jtscomponents;

/**
 * An entry of a selection popup, shown by its text.
 */
public interface SelectableItem {

    String getText();
}
