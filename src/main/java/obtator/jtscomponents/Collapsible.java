package obtator.jtscomponents;

/**
 * A component that can be collapsed; a collapsed one takes no room in its panel.
 */
public interface Collapsible {

    boolean isCollapsed();
}
