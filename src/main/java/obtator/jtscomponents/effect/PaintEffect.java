package obtator.jtscomponents.effect;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;

/**
 * A shape painter for the focus effect of one kind of component, painted at the location it
 * gives within the component (the component's origin by default).
 */
public abstract class PaintEffect implements PaintStrategy {

  protected final Point defaultLocation = new Point(0, 0);

  @Override
  public abstract void paint(Graphics g, Component c);

  public Point getLocation(Component c) {
    return defaultLocation;
  }
}
