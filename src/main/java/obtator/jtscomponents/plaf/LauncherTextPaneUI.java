/*
 * Gives text panes a foreground that follows editability, a background chosen by state, a
 * delete-line keyboard action and blur effects while the UI is installed. Each update first
 * recolors a look-and-feel foreground, then the superclass paints, calling paintBackground to fill
 * the whole pane. BlurEffects is attached after the superclass setup and detached after its
 * teardown.
 */
package obtator.jtscomponents.plaf;

import java.awt.Graphics;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextPaneUI;
import javax.swing.text.JTextComponent;

import mivalia.DontObfuscate;

import obtator.jtscomponents.DeleteLineAction;
import obtator.jtscomponents.effect.BlurEffects;

/**
 * {@link javax.swing.plaf.basic.BasicTextPaneUI} that switches foreground and
 * background colors when the component state changes.
 */
public class LauncherTextPaneUI extends BasicTextPaneUI implements DontObfuscate
{
   /**
    * Creates a new UI instance.
    *
    * @param c the component for the UI
    * @return the instance
    */
   public static ComponentUI createUI(JComponent c)
   {
      return new LauncherTextPaneUI();
   }

   @Override
   public void installUI(JComponent c)
   {
      super.installUI(c);
      BlurEffects.attach(c);
   }

   @Override
   public void uninstallUI(JComponent c)
   {
      super.uninstallUI(c);
      BlurEffects.detach(c);
   }

   @Override
   protected void installKeyboardActions()
   {
      super.installKeyboardActions();

      // getUIActionMap may return null; delete-line is then not added.
      ActionMap actions = SwingUtilities.getUIActionMap(getComponent());
      if (actions != null)
         actions.put("delete-line", new DeleteLineAction());
   }

   @Override
   public void update(Graphics g, JComponent c)
   {
      final JTextComponent o = (JTextComponent) c;
      // Only look-and-feel foregrounds are replaced: non-editable panes get the palette's disabled
      // foreground, editable ones TextPane.foreground; an application-set color is kept.
      if (o.getForeground() instanceof ColorUIResource)
      {
         if (!o.isEditable())
            o.setForeground(new ColorUIResource(PlafSupport.getPalette().getDisabledForeground()));
         else
            o.setForeground(UIManager.getColor("TextPane.foreground"));
      }
      super.update(g, c);
   }

   @Override
   protected void paintBackground(Graphics g)
   {
      // Precedence: an application-set background, then the palette's disabled background for
      // disabled panes, then the parent's background for read-only panes, else the look-and-feel
      // background.
      final JTextComponent component = getComponent();

      // a background set by the application always wins
      if (!(component.getBackground() instanceof ColorUIResource))
         g.setColor(component.getBackground());
      else if (!component.isEnabled())
         g.setColor(PlafSupport.getPalette().getDisabledBackground());
      else if (!component.isEditable())
         g.setColor(component.getParent().getBackground());
      else
         g.setColor(component.getBackground());
      // Fills the full component bounds, insets included.
      g.fillRect(0, 0, component.getWidth(), component.getHeight());
   }
}
