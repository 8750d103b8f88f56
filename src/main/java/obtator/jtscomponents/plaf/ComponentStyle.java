package obtator.jtscomponents.plaf;

import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Look of a titled section: the border drawn around it.
 */
public enum ComponentStyle {
    DEFAULT;

    /**
     * The line under the title: the theme's titled-border line.
     */
    public Border lineBorder() {
        return UIManager.getBorder("TitledBorder.border");
    }
}
