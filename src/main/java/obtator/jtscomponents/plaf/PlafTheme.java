package obtator.jtscomponents.plaf;

/**
 * A theme whose colours (focus colour and the like) effects are drawn with.
 */
public interface PlafTheme {

    PlafSupport getColors();
}
