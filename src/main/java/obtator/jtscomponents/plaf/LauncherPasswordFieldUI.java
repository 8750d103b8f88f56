/*
 * Paints password fields with the basic look and adds two things to each field: a shared blur
 * focus listener and a "delete-line" action. createUI makes a new UI object for each field. The
 * listener is skipped when the field carries the SUPPRESS_FOCUS_EFFECT client property.
 */
package obtator.jtscomponents.plaf;

import java.awt.Graphics;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPasswordFieldUI;

import mivalia.DontObfuscate;

import obtator.jtscomponents.DeleteLineAction;
import obtator.jtscomponents.effect.BlurEffects;

public class LauncherPasswordFieldUI extends BasicPasswordFieldUI implements DontObfuscate
    {
        public static ComponentUI createUI (JComponent c)
            {
                return new LauncherPasswordFieldUI();
            }

        @Override
        public void installUI(JComponent c)
        {
            super.installUI(c);
            
            // Hook-in for the focus effect blur animation:
            final Object spfe = c.getClientProperty("SUPPRESS_FOCUS_EFFECT");
            // Any non-null value suppresses the listener, so even Boolean.FALSE turns the effect
            // off.
            if (spfe != null)
            	return;
            
            c.addFocusListener(BlurEffects.focusListener());
        }

        @Override
        public void uninstallUI(JComponent c) {
        	super.uninstallUI(c);
            
            // Hook-in for the focus effect blur animation:
            c.removeFocusListener(BlurEffects.focusListener());
        }
        
        
        @Override
        protected void installKeyboardActions() {
            super.installKeyboardActions();

            final ActionMap am = SwingUtilities.getUIActionMap(getComponent());
            // The map is read after super has installed it; if there is no UI action map, the
            // extra action is simply not added.
            if (am == null)
                return;
            am.put("delete-line", new DeleteLineAction());
        }
        
        @Override
        public void update(Graphics g, JComponent c)
        {
        	super.update(g, c);
        }
    }
