package obtator.jtscomponents;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Button of an action, as used on the launcher's button rows and tool bars.
 */
public class ToolbarComponent extends JButton {

    public ToolbarComponent(Action action) {
        super(action);
        setRolloverEnabled(true);
    }
}
