package obtator.jtscomponents.plaf;

import java.awt.Color;

/**
 * A component that paints its own background colour (null when it has none).
 */
public interface ColorProvider {

    Color getBackgroundColor();
}
