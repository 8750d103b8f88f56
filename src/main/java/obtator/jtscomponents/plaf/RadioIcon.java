/*
 * Paints a 16-pixel radio icon as a circle outline, adding an inner dot when the button's model is
 * selected. It uses the same colour keys and fallback blue as the check box icon.
 */
package obtator.jtscomponents.plaf;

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
 * Flat radio button icon: a circle outline with a filled dot in the system blue when selected,
 * greyed when disabled.
 */
class RadioIcon implements Icon {

    static final int SIZE = 16;

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        ButtonModel model = c instanceof AbstractButton ? ((AbstractButton) c).getModel() : null;
        boolean selected = model != null && model.isSelected();
        boolean enabled = c.isEnabled();
        // Works on a copy so the hint and translation set below do not leak into the caller's
        // Graphics; the copy is disposed in finally even if painting throws.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.translate(x, y);
            Color blue = UIManager.getColor("ModernSystemblue");
            if (blue == null) {
                blue = new Color(6, 123, 196);
            }
            // A selected ring uses the blue. A missing key or a disabled button gives GRAY, so a
            // disabled selected button shows a grey ring around a light grey dot.
            Color ring = selected ? blue : UIManager.getColor("LoginInput.borderColor");
            if (ring == null || !enabled) {
                ring = Color.GRAY;
            }
            g2.setColor(ring);
            g2.drawOval(0, 0, SIZE - 1, SIZE - 1);
            if (selected) {
                g2.setColor(enabled ? blue : Color.LIGHT_GRAY);
                g2.fillOval(4, 4, SIZE - 8, SIZE - 8);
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
