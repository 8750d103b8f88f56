package obtator.jclient;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * A row sized like a flow of its components, with the first component at the left edge and the
 * others at the right edge (the header: logo left, language choice right).
 */
class LayoutDelegate extends JPanel {

    LayoutDelegate() {
        this.setOpaque(false);
        this.setLayout(new DelegatingFlowLayout(this));
    }

    void layoutContainer(final Container target) {
        final Insets insets = target.getInsets();
        final Component[] components = target.getComponents();
        int right = target.getWidth() - insets.right;
        for (int i = components.length - 1; i >= 0; i--) {
            final Component c = components[i];
            final java.awt.Dimension d = c.getPreferredSize();
            final int y = insets.top + Math.max(0, (target.getHeight() - insets.top - insets.bottom - d.height) / 2);
            if (i == 0) {
                c.setBounds(insets.left, y, d.width, d.height);
            } else {
                right -= d.width;
                c.setBounds(right, y, d.width, d.height);
            }
        }
    }

    /**
     * Keeps FlowLayout's sizing but hands component placement to the delegate.
     */
    static class DelegatingFlowLayout
    extends FlowLayout
    {
        final LayoutDelegate delegate;

        private DelegatingFlowLayout(LayoutDelegate layoutDelegate)
        {
            delegate = layoutDelegate;
        }

        @Override
        public void layoutContainer(Container container)
        {
            delegate.layoutContainer(container);
        }
    }
}
