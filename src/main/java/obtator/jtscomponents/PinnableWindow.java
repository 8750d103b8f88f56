package obtator.jtscomponents;

/**
 * A window that can be kept on top of the others; it fires the property "tws_ontop" when that
 * changes.
 */
public interface PinnableWindow {

    String ON_TOP_PROPERTY = "tws_ontop";

    boolean onTop();
}
