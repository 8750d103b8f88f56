package obtator.jtscomponents.plaf.modern;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

import obtator.jtscomponents.effect.PaintEffect;

/**
 * Shape of a modern rounded button for its focus glow: the rounded rectangle the button is
 * painted as.
 */
class BlurListener extends PaintEffect {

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
        g2.setColor(Color.BLACK);
        int arc = RoundedButtonBorder.computeRadius(RoundedRectPainter.getButtonSize(button), button);
        int b = ui.getBorderWidth();
        g2.fillRoundRect(0, 0, c.getWidth() - b, c.getHeight() - b, arc, arc);
    }
}
