package obtator.jclient.login;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class PanelFactory {

    /**
     * Builds a top-to-bottom BoxLayout panel whose first child is a 4-pixel strut.
     */
    public static JPanel createVerticalPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // start with a bit of space at the top
        panel.add(Box.createVerticalStrut(4));
        return panel;
    }
}
