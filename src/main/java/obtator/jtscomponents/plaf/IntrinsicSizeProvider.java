package obtator.jtscomponents.plaf;

/**
 * A button that gives its own corner arc.
 */
public interface IntrinsicSizeProvider {

    int getArc();
}
