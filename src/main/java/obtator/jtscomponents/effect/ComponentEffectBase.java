package obtator.jtscomponents.effect;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JLayeredPane;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * An effect painted over a target component: a transparent component in the layer (priority) of
 * the target window's layered pane, kept on the target's bounds (widened by the visual offset)
 * while the target moves, resizes, shows or hides. It shows only while enabled.
 */
public abstract class ComponentEffectBase extends JComponent {

  private final int priority;
  private Component target;
  private PaintStrategy painter;
  private int offsetTop, offsetLeft, offsetBottom, offsetRight;
  private final Tracker tracker = new Tracker();

  protected ComponentEffectBase(int priority) {
    this.priority = priority;
    setOpaque(false);
    setFocusable(false);
    setVisible(false);
  }

  public Component getTarget() {
    return target;
  }

  /**
   * The shape painter; a PaintEffect paints at the location it gives within the target.
   */
  public PaintStrategy getPainter() {
    final PaintStrategy p = painter;
    if (p instanceof PaintEffect) {
      final PaintEffect effect = (PaintEffect) p;
      return (g, c) -> {
        Point location = effect.getLocation(c);
        g.translate(location.x, location.y);
        effect.paint(g, c);
        g.translate(-location.x, -location.y);
      };
    }
    return p;
  }

  public void setPainter(PaintStrategy painter) {
    this.painter = painter;
    clearGlowCache();
  }

  public void setVisualOffset(int top, int left, int bottom, int right) {
    offsetTop = top;
    offsetLeft = left;
    offsetBottom = bottom;
    offsetRight = right;
  }

  /**
   * Follows the target from now on.
   */
  public void attach(Component newTarget) {
    detach();
    target = newTarget;
    target.addComponentListener(tracker);
    target.addHierarchyListener(tracker);
    target.addHierarchyBoundsListener(tracker);
    updateBounds();
  }

  public void detach() {
    if (target != null) {
      target.removeComponentListener(tracker);
      target.removeHierarchyListener(tracker);
      target.removeHierarchyBoundsListener(tracker);
      target = null;
    }
    if (getParent() != null) {
      getParent().remove(this);
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    updateBounds();
  }

  public void clearGlowCache() {
    repaint();
  }

  public void refreshGlowCache() {
    repaint();
  }

  protected void onComponentEvent(ComponentEvent e) {
    updateBounds();
  }

  /**
   * Puts the effect into the target window's layered pane over the target, shown while enabled
   * and the target is showing.
   */
  protected void updateBounds() {
    if (target == null) {
      return;
    }
    JRootPane root = SwingUtilities.getRootPane(target);
    boolean show = isEnabled() && target.isShowing() && root != null;
    if (!show) {
      setVisible(false);
      return;
    }
    JLayeredPane layers = root.getLayeredPane();
    if (getParent() != layers) {
      if (getParent() != null) {
        getParent().remove(this);
      }
      layers.add(this, Integer.valueOf(priority));
    }
    Point p = SwingUtilities.convertPoint(target.getParent(), target.getLocation(), layers);
    setSize(target.getWidth() + offsetLeft + offsetRight, target.getHeight() + offsetTop + offsetBottom);
    setLocation(p.x - offsetLeft, p.y - offsetTop);
    setVisible(true);
    repaint();
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (target == null || !isEnabled()) {
      return;
    }
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      paintGlow(g2);
      paintShifted(g2);
    } finally {
      g2.dispose();
    }
  }

  /**
   * Paints what belongs on the target's own area; the effect's own painting is in paintGlow.
   */
  protected void paintShifted(Graphics g) {
  }

  protected abstract void paintGlow(Graphics2D g);

  private final class Tracker implements ComponentListener, HierarchyListener, HierarchyBoundsListener {
    @Override
    public void componentResized(ComponentEvent e) {
      onComponentEvent(e);
    }

    @Override
    public void componentMoved(ComponentEvent e) {
      onComponentEvent(e);
    }

    @Override
    public void componentShown(ComponentEvent e) {
      onComponentEvent(e);
    }

    @Override
    public void componentHidden(ComponentEvent e) {
      onComponentEvent(e);
    }

    @Override
    public void ancestorMoved(HierarchyEvent e) {
      updateBounds();
    }

    @Override
    public void ancestorResized(HierarchyEvent e) {
      updateBounds();
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e) {
      if ((e.getChangeFlags() & (HierarchyEvent.SHOWING_CHANGED | HierarchyEvent.PARENT_CHANGED)) != 0) {
        updateBounds();
      }
    }
  }
}
