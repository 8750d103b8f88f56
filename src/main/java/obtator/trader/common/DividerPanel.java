/*
 * Thin horizontal divider, 4 pixels high and stretchable to any width, that paints a line inside
 * its border insets. The line colour comes from the constructor or, when none is given, from
 * PlafSupport. The two-fraction constructor draws a solid line across a left share of the width,
 * then a gradient fading to transparent up to the right share. The other constructors store
 * Double.MAX_VALUE for both fractions.
 */
package obtator.trader.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.border.Border;

import obtator.jtscomponents.plaf.PlafSupport;
import obtator.jutils.ColorUtils;
import obtator.jutils.StringUtils;

@SuppressWarnings("serial")
public class DividerPanel extends JPanel {
  private static final int NARROW_SIZE = 4;
  private static final int WIDE_SIZE = 5;
  private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);
  /**
   * Fixed size hints, with unbounded maximum width, let box-style layouts stretch the divider
   * across any width while keeping it 4 pixels high.
   */
  private static final Dimension MIN_SIZE = new Dimension(15, NARROW_SIZE);
  private static final Dimension PREFERRED_SIZE = new Dimension(50, NARROW_SIZE);
  private static final Dimension MAX_SIZE = new Dimension(Integer.MAX_VALUE, NARROW_SIZE);
  private final double leftFraction;
  private final double rightFraction;
  private final Color lineColor;

  public DividerPanel(Color lineColor) {
    this.leftFraction = Double.MAX_VALUE;
    this.rightFraction = Double.MAX_VALUE;
    this.lineColor = lineColor;
  }

  public DividerPanel() {
    this(null);
  }

  public DividerPanel(double leftFraction, double rightFraction) {
    this.leftFraction = leftFraction;
    this.rightFraction = rightFraction;
    this.lineColor = null;
  }

  @Override
  public Dimension getMinimumSize() {
    return MIN_SIZE;
  }

  @Override
  public Dimension getPreferredSize() {
    return PREFERRED_SIZE;
  }

  @Override
  public Dimension getMaximumSize() {
    return MAX_SIZE;
  }

  @Override
  public void paint(Graphics g) {
    String state = UiComponents.getGuardToken();
    super.paint(g);
    Border border = this.getBorder();
    Insets insets;
    // Without a guard token the border is always queried, so a border must be set.
    if (state != null && border == null) {
      insets = NO_INSETS;
    } else {
      insets = border.getBorderInsets(this);
    }

    Color color = this.lineColor;
    if (state != null) {
      color = color != null ? this.lineColor : PlafSupport.getInstance().getLineColor();
    }

    // The thickness of 5 only offsets the line ends; the line and gradient themselves are one
    // pixel high.
    drawFadingLine((Graphics2D)g, color, 5, insets.left, insets.top, this.getWidth(), insets.right, this.leftFraction, this.rightFraction);
  }

  // Draws a solid line, followed by a fading gradient when a left fraction is given.
  public static void drawFadingLine(Graphics2D g2, Color lineColor, int lineThickness, int leftMargin, int topMargin, int componentWidth, int rightMargin, double leftFraction, double rightFraction) {
    int y = topMargin;
    int x = lineThickness + leftMargin;
    String state = UiComponents.getGuardToken();
    // With default margins, width 300 and thickness 5, x is 5 and rightEdge is 5, so the line runs
    // from 5 to 294.
    int rightEdge = lineThickness + rightMargin;
    boolean overrideWidth = StringUtils.isSpecified(leftFraction);
    int width = componentWidth;
    if (state != null) {
      if (overrideWidth) {
        // With width 200 and leftFraction 0.25, the solid part is 50 wide, minus the right margin.
        width = (int)((double)componentWidth * leftFraction);
        rightEdge = rightMargin;
      }
    } else {
      rightEdge = overrideWidth ? 1 : 0;
    }

    Color savedColor = g2.getColor();
    g2.setColor(lineColor);
    int lineEnd = x + width - rightEdge;
    // drawLine includes both endpoints, so the end is pulled in by one pixel.
    int lineEndAdjusted = lineEnd - 1;
    g2.drawLine(x, y, lineEndAdjusted, y);
    if (state != null) {
      if (StringUtils.isSpecified(leftFraction)) {
        // Continuing the example with rightFraction 0.75, the gradient starts at x plus 50 and is
        // 150 minus 50, that is 100, pixels wide.
        int bothEndHasWeight = (int)(rightFraction * componentWidth);
        Rectangle r = new Rectangle(x + width, y, bothEndHasWeight - width, 1);
        Paint p = new GradientPaint((float)r.x, (float)r.y, lineColor, (float)(r.x + r.width), (float)r.y, ColorUtils.withAlpha(lineColor, 0));
        g2.setPaint(p);
        g2.fill(r);
      }

      // setColor also replaces the gradient paint, restoring the caller's graphics state.
      g2.setColor(savedColor);
    }
  }
}
