/*
 * Paints a 16-pixel check box icon. It reads the selected state from the button's model and the
 * enabled state from the component, then draws either a filled rounded square with a tick or an
 * empty outline. Colours come from UIManager keys, with fixed fallbacks.
 */
package obtator.jtscomponents.plaf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Flat check box icon: a rounded square outline, filled in the system blue with a white tick when
 * selected, greyed when disabled.
 */
class ModernIcon implements Icon {

    /**
     * Shapes are drawn at SIZE - 1 because an outline of width w covers w + 1 pixels, which keeps
     * the edge inside the 16-pixel box.
     */
    static final int SIZE = 16;

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // A component that is not an AbstractButton has no model, so it is painted unselected.
        ButtonModel model = c instanceof AbstractButton ? ((AbstractButton) c).getModel() : null;
        boolean selected = model != null && model.isSelected();
        boolean enabled = c.isEnabled();
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.translate(x, y);
            Color blue = UIManager.getColor("ModernSystemblue");
            if (blue == null) {
                blue = new Color(6, 123, 196);
            }
            // A disabled box always takes light grey; the GRAY fallback applies only when the key
            // is missing for an enabled box.
            Color border = enabled ? UIManager.getColor("LoginInput.borderColor") : Color.LIGHT_GRAY;
            if (border == null) {
                border = Color.GRAY;
            }
            if (selected) {
                g2.setColor(enabled ? blue : Color.LIGHT_GRAY);
                g2.fillRoundRect(0, 0, SIZE - 1, SIZE - 1, 4, 4);
                g2.setColor(Color.WHITE);
                g2.setStroke(new BasicStroke(2f));
                g2.drawPolyline(new int[] {4, 7, 12}, new int[] {8, 11, 5}, 3);
            } else {
                g2.setColor(border);
                g2.drawRoundRect(0, 0, SIZE - 1, SIZE - 1, 4, 4);
            }
        } finally {
            g2.dispose();
        }
    }

    @Override
    public int getIconWidth() {
        return SIZE;
    }

    @Override
    public int getIconHeight() {
        return SIZE;
    }
}
