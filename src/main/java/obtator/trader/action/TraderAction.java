/*
 * Base Swing action that keeps its name, description, small icon and visibility in
 * AbstractAction's key/value table, along with the IconSource the icon came from. Buttons are
 * ToolbarComponent instances configured by ComponentFactory, and toButton and toComponent build on
 * createButton. A static StringUtils array is shared by every action and subclass. The static
 * initializer fills it with five elements if it is still null, and the array picks branches such
 * as the default in isVisible.
 */
package obtator.trader.action;

import java.awt.Image;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

import trader.common.IconSource;

import obtator.jtscomponents.ToolbarComponent;
import obtator.jutils.StringUtils;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.UiComponents;

public abstract class TraderAction extends AbstractAction {
  /**
   * Visibility is stored with putValue, so listeners on the action see changes to it.
   */
  public static final String VISIBLE_KEY = "jts-visible";
  public static final String DESCRIPTION_KEY = "";
  private IconSource iconSource;
  private static StringUtils[] state;

  public JButton createButton() {
    ToolbarComponent button = new ToolbarComponent(this);
    ComponentFactory.configure(button);
    UiComponents.isFontProtected((JComponent)button);
    return button;
  }

  /**
   * The action's button; with protectTitle its font is left alone by font-size changes.
   */
  public JButton toButton(boolean protectTitle) {
    JButton button = createButton();
    if (protectTitle) {
      UiComponents.protectFont(button);
    }
    return button;
  }

  public JComponent toComponent() {
    return createButton();
  }

  public TraderAction() {
  }

  public TraderAction(String name) {
    super(name);
  }

  public TraderAction(String name, IconSource smallIconSource) {
    // smallIconSource must be non-null, because getIcon is called before setSource's null check.
    super(name, smallIconSource.getIcon());
    this.setSource(smallIconSource);
  }

  public void setName(String name) {
    // Same key as Action.NAME, so buttons built from this action show it as their text.
    this.putValue("Name", name);
  }

  public void setDescription(String description) {
    this.putValue(DESCRIPTION_KEY, description);
  }

  public void setSmallIcon(Icon icon) {
    this.putValue("SmallIcon", icon);
  }

  public String getName() {
    return (String)this.getValue("Name");
  }

  public String getDescription() {
    return (String)this.getValue(DESCRIPTION_KEY);
  }

  public Icon getSmallIcon() {
    return (Icon)this.getValue("SmallIcon");
  }

  public IconSource getSource() {
    return this.iconSource;
  }

  public void setSource(IconSource source) {
    // A null source keeps the previous source and icon. A source without an image replaces the
    // source but keeps the old small icon.
    if (source != null) {
      this.iconSource = source;
      Image smallImage = source.getImage();
      if (smallImage != null) {
        this.putValue("SmallIcon", new ImageIcon(smallImage));
      }
    }

  }

  public boolean isVisible() {
    StringUtils[] localState = getState();
    Boolean visible = (Boolean)this.getValue(VISIBLE_KEY);
    // An unset value counts as visible while the shared state exists. Without state, an unset
    // value unboxes null and throws NullPointerException.
    if (localState != null && visible == null) {
      visible = true;
    }

    return visible;
  }

  public void setVisible(boolean visible) {
    this.putValue(VISIBLE_KEY, visible);
  }

  public static void setState(StringUtils[] newState) {
    state = newState;
  }

  public static StringUtils[] getState() {
    return state;
  }

  static {
    if (getState() == null) {
      setState(new StringUtils[5]);
    }

  }
}
