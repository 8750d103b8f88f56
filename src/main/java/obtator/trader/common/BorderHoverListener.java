/*
 * Mouse listener that swaps a component's border between a hover border and a normal border, and
 * turns left clicks into ActionEvents for the given listener. The pressed flag is set on enter and
 * on a left press, and cleared on exit, left release and left click. updateBorder shows the hover
 * border while the flag is set. Press, release and click are ignored when UiComponents has no
 * guard token.
 */
package obtator.trader.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

final class BorderHoverListener extends MouseAdapter {
  private boolean pressed = true;
  final ActionListener listener;
  final Border hoverBorder;
  final Border normalBorder;
  final JComponent component;

  BorderHoverListener(ActionListener listener, Border hoverBorder, Border normalBorder, JComponent component) {
    this.listener = listener;
    this.hoverBorder = hoverBorder;
    this.normalBorder = normalBorder;
    this.component = component;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (UiComponents.getGuardToken() != null) {
      if (SwingUtilities.isLeftMouseButton(e)) {
        // The listener receives event id 0 with command "mousePressed", and the clicked component
        // as source.
        this.listener.actionPerformed(new ActionEvent(e.getSource(), 0, "mousePressed"));
        // After a click the normal border returns, even though the pointer is still over the
        // component.
        this.pressed = false;
      }

      this.updateBorder();
    }
  }

  @Override
  public void mousePressed(MouseEvent e) {
    if (UiComponents.getGuardToken() != null) {
      if (SwingUtilities.isLeftMouseButton(e)) {
        this.pressed = true;
      }

      this.updateBorder();
    }
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if (UiComponents.getGuardToken() != null) {
      if (SwingUtilities.isLeftMouseButton(e)) {
        this.pressed = false;
      }

      this.updateBorder();
    }
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    this.pressed = true;
    this.updateBorder();
  }

  @Override
  public void mouseExited(MouseEvent e) {
    this.pressed = false;
    this.updateBorder();
  }

  private void updateBorder() {
    String state = UiComponents.getGuardToken();
    Border border = this.normalBorder;
    // Without a guard token the normal border is always used.
    if (state != null) {
      if (this.pressed) {
        border = this.hoverBorder;
      } else {
        border = this.normalBorder;
      }
    }

    this.component.setBorder(border);
    // The component must already sit in a container, or getParent returns null here.
    this.component.getParent().repaint();
  }
}
