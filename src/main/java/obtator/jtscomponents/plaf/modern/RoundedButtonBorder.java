/*
 * Draws a one-pixel, antialiased rounded outline around a button in a 20%-opacity variant of a
 * UIManager colour. The corner radius comes from the button size: it scales with the font when the
 * size has rounded sides and is 8 otherwise. Only one pixel at the top is reserved as inset.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.UIManager;
import javax.swing.border.Border;

public class RoundedButtonBorder implements Border {

    private final ModernUIUtils.ButtonSize buttonSize;

    public RoundedButtonBorder(ModernUIUtils.ButtonSize buttonSize) {
        this.buttonSize = buttonSize;
    }

    /**
     * Read once when the class loads, so later UIManager changes do not affect it.
     */
    private static final Color BORDER_COLOR = UIManager.getColor("ModernButtonoutside.border");
    
    private static final int DEFAULT_RADIUS = 8;

    /**
     * For rounded-side sizes, the radius is the font size times the size's round factor,
     * truncated. For example, a 14 pt font with factor 1.5 gives 21.
     */
    public static int computeRadius(ModernUIUtils.ButtonSize buttonSize, Component c) {
        return buttonSize.isRoundedSide() ? RoundedRectPainter.scaledFontSize(c, buttonSize) : DEFAULT_RADIUS;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2d = (Graphics2D) g;
        Color oldColor = g2d.getColor();
        Object oldAA = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (c.isEnabled()) {
            g2d.setColor(ModernColorAdjustment.adjustColor(BORDER_COLOR, ModernColorAdjustment.OPACITY_20));
        } else {
            g2d.setColor(ModernColorAdjustment.adjustColor(BORDER_COLOR, ModernColorAdjustment.OPACITY_20));
        }

        int radius = computeRadius(buttonSize, c);
        Dimension arc = new Dimension(radius, radius);
        // Subtracting 2 keeps the one-pixel stroke inside the component's bounds.
        g2d.drawRoundRect(x, 0, width - 2, height - 2, arc.width, arc.height);
        // Restores the hint and colour because the same Graphics is used for painting after the
        // border.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAA);
        g2d.setColor(oldColor);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Reserves only the top pixel, so the outline's sides and bottom overlap the content area.
        return new Insets(1, 0, 0, 0);
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }

}
