package obtator.jtscomponents.plaf.modern;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Focus indication of a modern rounded button: a 2-pixel ring in the theme's button focus colour
 * along the button's rounded outline. The button sets DISABLE_BLUR, so the effect draws this ring
 * as it is.
 */
class BlurListener extends obtator.jtscomponents.effect.PaintEffect {

    final AbstractModernRoundedButtonUI ui;
    final JComponent button;

    BlurListener(AbstractModernRoundedButtonUI ui, JComponent button) {
        this.ui = ui;
        this.button = button;
    }

    @Override
    public void paint(Graphics g, Component c) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color focus = UIManager.getColor("ModernButtonfocus.highlight");
        g2.setColor(focus != null ? focus : Color.BLUE);
        g2.setStroke(new BasicStroke(2f));
        int arc = RoundedButtonBorder.computeRadius(RoundedRectPainter.getButtonSize(button), button);
        int b = ui.getBorderWidth();
        g2.drawRoundRect(1, 1, c.getWidth() - b - 2, c.getHeight() - b - 2, arc, arc);
    }
}
