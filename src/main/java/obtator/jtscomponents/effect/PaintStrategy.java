package obtator.jtscomponents.effect;

import java.awt.Component;
import java.awt.Graphics;

/**
 * Paints the shape of a component that an effect (such as the focus glow) is built from.
 */
public interface PaintStrategy {

  void paint(Graphics g, Component c);
}
