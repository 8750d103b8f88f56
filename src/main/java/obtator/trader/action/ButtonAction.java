/*
 * Abstract action whose buttons are styled through the login window's button styles. Subclasses
 * implement performAction, and the final actionPerformed always forwards to it. An optional Tag
 * supplies the display name and, when component naming is enabled, the button's component name.
 * The static state array in TraderAction decides which styling branches run. createFramedButton
 * installs a three-element array when StringUtils reports no state.
 */
package obtator.trader.action;

import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;

import trader.common.IconSource;

import obtator.jclient.BaseLoginWindow;
import obtator.jtscomponents.ToolbarComponent;
import obtator.jtscomponents.plaf.modern.ModernUIUtils;
import obtator.jutils.StringUtils;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.LauncherImages;
import obtator.trader.common.UiComponents;
import obtator.trader.common.tag.Tag;

public abstract class ButtonAction extends TraderAction {
  /**
   * Set only by the Tag constructor, so actions built from a plain name never get a component
   * name.
   */
  private Tag tag;

  public Tag getTag() {
    return this.tag;
  }

  public abstract void performAction(ActionEvent event);

  public ButtonAction(String name) {
    this(name, LauncherImages.NOTHING);
  }

  public ButtonAction(Tag tag) {
    this(tag.toDisplayString(), LauncherImages.NOTHING);
    this.tag = tag;
  }

  public ButtonAction(String name, IconSource smallIcon) {
    this.setName(name);
    // setSource ignores a null icon source, leaving no source.
    this.setSource(smallIcon);
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    this.performAction(e);
  }

  @Override
  public JButton createButton() {
    StringUtils[] state = getState();
    JButton button = super.createButton();
    // With state present, this adds naming, font protection and secondary styling on top of
    // TraderAction's configured button; otherwise it returns that button unchanged.
    if (state != null) {
      if (StringUtils.isComponentNamingEnabled() && this.tag != null) {
        button.setName(this.tag.getLangTag());
      }

      UiComponents.protectFont(button);
      BaseLoginWindow.getInstance().styleSecondaryButton(button);
    }

    return button;
  }

  public JButton createStyledButton(Font font, ModernUIUtils.ButtonStyle style) {
    JButton button = new ToolbarComponent(this);
    StringUtils[] state = getState();
    UiComponents.protectFont(button);
    button.setFont(font);
    // Precedence is defaultStyle, then borderless, then textOnly; a style with none of these keeps
    // the toolbar look. With no state, flag keeps defaultStyle, so naming then follows the style
    // instead of the naming setting.
    boolean flag = style.defaultStyle();
    if (state != null) {
      if (flag) {
        BaseLoginWindow.getInstance().styleSecondaryButton(button);
      } else if (style.borderless()) {
        BaseLoginWindow.getInstance().styleLinkButton(button);
      } else if (style.textOnly()) {
        BaseLoginWindow.getInstance().styleTextButton(button);
      }

      ComponentFactory.configure(button);
      UiComponents.isFontProtected((JComponent)button);
      flag = StringUtils.isComponentNamingEnabled();
    }

    if (flag && this.tag != null) {
      button.setName(this.tag.getLangTag());
    }

    return button;
  }

  public JButton createFramedButton(boolean protectTitle) {
    StringUtils[] state = getState();
    JButton b = new ToolbarComponent(this);
    // With state present, font protection follows protectTitle. Without state, it follows the
    // naming setting.
    boolean alwaysAutomatic = StringUtils.isComponentNamingEnabled();
    if (state != null) {
      if (alwaysAutomatic && this.tag != null) {
        b.setName(this.tag.getLangTag());
      }

      alwaysAutomatic = protectTitle;
    }

    if (alwaysAutomatic) {
      UiComponents.protectFont(b);
    }

    BaseLoginWindow.getInstance().styleSecondaryButton(b);
    if (StringUtils.getState() == null) {
      setState(new StringUtils[3]);
    }

    return b;
  }

  @Override
  public JButton toButton(boolean protectTitle) {
    // toButton and createDefaultButton both build framed buttons; the default one always protects
    // its font.
    return this.createFramedButton(protectTitle);
  }

  public JButton createDefaultButton() {
    return this.createFramedButton(true);
  }
}
