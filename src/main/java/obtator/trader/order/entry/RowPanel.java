package obtator.trader.order.entry;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * A two-column form: each row is a left component and a right one that takes the rest of the
 * width.
 */
public class RowPanel extends JPanel {

    private int rows;

    public RowPanel() {
        super(new GridBagLayout());
    }

    public void addRow(Component left, Component right) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = rows++;
        c.gridx = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(1, 2, 1, 4);
        add(left, c);
        c.gridx = 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(right, c);
    }
}
