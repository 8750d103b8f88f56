package obtator.jtscomponents;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

import obtator.trader.common.UiComponents;

/**
 * A row of dialog buttons; once they are added, layoutButtons gives them one width.
 */
public class ButtonBar extends JPanel {

    public ButtonBar() {
        setOpaque(false);
    }

    /**
     * Gives every button of the bar the width of the widest one.
     */
    public void layoutButtons() {
        List<JButton> buttons = new ArrayList<>();
        for (Component c : getComponents()) {
            if (c instanceof JButton) {
                buttons.add((JButton) c);
            }
        }
        UiComponents.setUniformPreferredWidth(0, buttons);
        revalidate();
    }
}
