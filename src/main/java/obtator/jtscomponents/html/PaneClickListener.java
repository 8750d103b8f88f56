/*
 * Turns a mouse release inside a text pane into an action event with ACTION_LINK as its command
 * and sends it to the listener given at construction.
 */
package obtator.jtscomponents.html;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextPane;

class PaneClickListener extends MouseAdapter {

  final JTextPane pane;
  final ActionListener listener;

  PaneClickListener(HtmlTextPanes holder, JTextPane pane, ActionListener l) {
    this.pane = pane;
    this.listener = l;
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    // A release outside the pane's bounds, such as one after dragging off it, is ignored; a
    // release anywhere inside fires, not only over a link.
    final Point point = e.getPoint();
    if (point.x < 0 || point.y < 0 ||
        point.x >= pane.getWidth() || point.y >= pane.getHeight()) return;

    listener.actionPerformed(
        new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, HtmlTextPanes.ACTION_LINK));
  }
}
