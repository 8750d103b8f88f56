/*
 * Toggle button that pins a PinnableWindow on top. Its selected state starts from the window's
 * onTop value, clicks go to a PinActionListener, and "tws_ontop" property changes are passed to an
 * OnTopPropertyListener. Icons come from UIManager keys, with launcher images as fallback. The
 * push-out icon is shown unselected and the push-in icon selected. While selected, it paints
 * magenta rings under the normal button drawing.
 */
package obtator.trader.common;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Window;

import javax.swing.JToggleButton;
import javax.swing.UIManager;

import trader.common.IconSource;

import obtator.ji18n.Localizer;
import obtator.jtscomponents.PinnableWindow;
import obtator.jutils.AppLog;

@SuppressWarnings("serial")
class PinToggleButton extends JToggleButton {
  public PinToggleButton(final Window window) {
    super();
    String state = UiComponents.getGuardToken();
    Object pushInValue = window;
    if (state != null) {
      // The cast before onTop below also requires a PinnableWindow.
      if (!(window instanceof PinnableWindow)) {
        throw new IllegalArgumentException("not supported window [" + window + "]");
      }

      ComponentFactory.configure(this);
      pushInValue = UIManager.get("RootPane.pushInIcon");
    }

    IconSource pushInIcon = (IconSource)pushInValue;
    IconSource pushOutIcon = (IconSource)UIManager.get("RootPane.pushOutIcon");
    if (state == null || pushInIcon == null || pushOutIcon == null) {
      if (state != null) {
        pushInIcon = LauncherImages.PUSH_IN_ICON;
        pushOutIcon = LauncherImages.PUSH_OUT_ICON;
      } else {
        pushOutIcon = pushInIcon;
      }

      // Both messages are logged whenever either key is missing, even if the other was set.
      AppLog.logMessage("UIManager key \"RootPane.pushInIcon\" has not been set, using default.");
      AppLog.logMessage("UIManager key \"RootPane.pushOutIcon\" has not been set, using default.");
    }

    this.setIcon(pushOutIcon.getIcon());
    this.setRolloverIcon(pushOutIcon.getRolloverIcon());
    this.setSelectedIcon(pushInIcon.getIcon());
    this.setRolloverSelectedIcon(pushInIcon.getRolloverIcon());
    this.setToolTipText(Localizer.getString(""));
    this.setSelected(((PinnableWindow)window).onTop());
    this.addActionListener(new PinActionListener(this, window));
    window.addPropertyChangeListener("tws_ontop", new OnTopPropertyListener(this, window));
  }

  @Override
  public void paint(Graphics g) {
    String state = UiComponents.getGuardToken();
    if (state != null && this.isSelected()) {
      // Each ring is inset by its index, and integer alpha rises with it. For size 20, ring 0 has
      // alpha 10, ring 10 has 132 and ring 19 has 242.
      int size = Math.min(this.getWidth(), this.getHeight());

      // Concentric rings growing more opaque towards the center.
      for(int ring = 0; ring < size; ++ring) {
        g.setColor(new Color(255, 0, 255, 10 + 245 * ring / size));
        g.drawOval(ring, ring, size - ring * 2, size - ring * 2);
      }
    }

    // Called last, so the icon and button are drawn over the rings.
    super.paint(g);
  }
}
