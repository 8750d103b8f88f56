package obtator.trader.common;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Pressing the pin keeps the window on top, or releases it.
 */
class PinActionListener implements ActionListener {

  final PinToggleButton button;
  final Window window;

  PinActionListener(PinToggleButton button, Window window) {
    this.button = button;
    this.window = window;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    window.setAlwaysOnTop(button.isSelected());
  }
}
