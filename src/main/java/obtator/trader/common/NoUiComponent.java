/*
 * Bare JComponent tied to an ImageTracker owner, whose empty updateUI means look-and-feel changes
 * install no UI delegate.
 */
package obtator.trader.common;

import javax.swing.JComponent;

@SuppressWarnings("serial")
class NoUiComponent extends JComponent {
  final ImageTracker owner;

  NoUiComponent(ImageTracker owner) {
    this.owner = owner;
  }

  // Ignores look-and-feel updates.
  @Override
  public void updateUI() {
  }
}
