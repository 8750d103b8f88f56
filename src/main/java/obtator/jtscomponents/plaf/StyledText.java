package obtator.jtscomponents.plaf;

import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * A titled border in the given style, in the theme's title colour; setText changes the title.
 */
public class StyledText extends TitledBorder {

    public StyledText(String text, ComponentStyle style) {
        super(style.lineBorder(), text);
        setTitleColor(UIManager.getColor("TitledBorder.titleColor"));
    }

    public void setText(String text) {
        setTitle(text);
    }
}
