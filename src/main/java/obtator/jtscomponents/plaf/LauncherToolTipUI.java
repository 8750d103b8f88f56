package obtator.jtscomponents.plaf;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalToolTipUI;

import mivalia.DontObfuscate;

import obtator.AppContext;

/**
 * {@link MetalToolTipUI} that applies the application's tooltip style before
 * computing the preferred size.
 */
public class LauncherToolTipUI extends MetalToolTipUI implements DontObfuscate
{
   /**
    * One instance is shared by all tooltips, so it must not keep any state for a single component.
    */
   private static final LauncherToolTipUI instance = new LauncherToolTipUI();


   /**
    * Returns the shared UI instance.
    *
    * @param component the component
    * @return the ui component
    */
   public static ComponentUI createUI(JComponent component)
   {
      return instance;
   }

   /**
    * Applies the tooltip style for the given component.
    *
    * @param component the component
    */
   public static void applyTooltipStyle(JComponent component)
   {
      // Components that are not tooltips are left unchanged.
      if (!(component instanceof JToolTip)) return;
      AppContext.applyTooltipFont((JToolTip) component);
   }

   @Override
   public Dimension getPreferredSize(JComponent c)
   {
      // The font is applied before measuring, so the size matches the font used to paint.
      applyTooltipStyle(c);
      return super.getPreferredSize(c);
   }
}
