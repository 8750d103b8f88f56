package obtator.jtscomponents;

import javax.swing.JLabel;
import javax.swing.ToolTipManager;

/**
 * A label whose tool tip shows at once and stays while the mouse is over it.
 */
public class TooltipLabel extends JLabel {

    public TooltipLabel() {
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        ToolTipManager.sharedInstance().setInitialDelay(0);
        ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
    }
}
