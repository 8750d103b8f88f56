/*
 * Component listener that, on every resize of the component it is registered on, calls
 * UiComponents.matchHeights with its fixed target and sibling pair.
 */
package obtator.trader.common;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class SizeSyncListener extends ComponentAdapter {
  final Component target;
  final Component sibling;

  SizeSyncListener(Component target, Component sibling) {
    this.target = target;
    this.sibling = sibling;
  }

  @Override
  public void componentResized(ComponentEvent e) {
    UiComponents.matchHeights(this.target, this.sibling);
  }
}
