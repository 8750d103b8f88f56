/*
 * Updates the pin button's selection from the window whenever a watched property changes.
 */
package obtator.trader.common;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import obtator.jtscomponents.PinnableWindow;

/**
 * Keeps the pin in step with the window's on-top state ("tws_ontop").
 */
class OnTopPropertyListener implements PropertyChangeListener {

  final PinToggleButton button;
  final Window window;

  OnTopPropertyListener(PinToggleButton button, Window window) {
    this.button = button;
    this.window = window;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Reads onTop from the window, ignoring the event's value; a non-PinnableWindow window makes
    // this cast throw.
    button.setSelected(((PinnableWindow) window).onTop());
  }
}
