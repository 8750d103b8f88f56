package obtator.jtscomponents;

import java.util.ArrayList;

import javax.swing.JButton;

import obtator.trader.common.UiComponents;

/**
 * Buttons that share one width: equalize gives each the width of the widest.
 */
public class ButtonSizeGroup extends ArrayList<JButton> {

    public void equalize() {
        UiComponents.setUniformPreferredWidth(0, this);
    }
}
