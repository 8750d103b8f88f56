package obtator.jtscomponents.html;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JTextPane;

/**
 * A container that wraps the HTML panes inside it to its width: it tells the width available, the
 * insets around a pane, and lays itself out again once a pane is resized.
 */
public interface WrappingContainer {

  Dimension getAvailableSize();

  Insets getPaneInsets(JTextPane pane);

  void relayout();
}
