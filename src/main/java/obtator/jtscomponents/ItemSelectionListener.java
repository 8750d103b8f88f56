package obtator.jtscomponents;

/**
 * Told which entry of a selection popup was chosen.
 */
public interface ItemSelectionListener {

    void itemSelected(SelectableItem item);
}
