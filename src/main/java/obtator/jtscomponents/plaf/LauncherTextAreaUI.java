/*
 * Paints text areas in colours that follow their state, and adds the blur border effect and a
 * "delete-line" action. Before each paint, update resets a look-and-feel foreground to the
 * read-only or normal colour. paintBackground picks its fill from the same state checks.
 */
package obtator.jtscomponents.plaf;

import java.awt.Graphics;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.JTextComponent;

import mivalia.DontObfuscate;

import obtator.jtscomponents.DeleteLineAction;
import obtator.jtscomponents.effect.BlurEffects;

public class LauncherTextAreaUI extends BasicTextAreaUI implements DontObfuscate
    {
        public static ComponentUI createUI (JComponent c)
            {
                return new LauncherTextAreaUI();
            }

        
        @Override
        public void installUI(JComponent c)
        {
            super.installUI(c);
    		
    		// Hook-in for the blur border effect:
    		BlurEffects.attach(c);
        }
        

    	@Override
    	public void uninstallUI(JComponent c)
    	{
    		super.uninstallUI(c);
    		
    		// Hook-in for the blur border effect:
    		BlurEffects.detach(c);
    	}
    	
 
        @Override
        protected void installKeyboardActions()
        {
            super.installKeyboardActions();

            final ActionMap am = SwingUtilities.getUIActionMap(getComponent());
            // Without a UI action map, the action is not added.
            if (am == null)
                return;
            am.put("delete-line", new DeleteLineAction());
        }
        
        
        @Override
        public void update(Graphics g, JComponent c)
        {
        	JTextComponent tc = (JTextComponent) c;
        	
        	// Only a ColorUIResource foreground is replaced, so a colour set by the application is
        	// kept; the check runs on every repaint and so follows changes in editability.
        	if (tc.getForeground() instanceof ColorUIResource)
        	{
            	if (!tc.isEditable())
            	{
            		tc.setForeground(new ColorUIResource(ModernUIDefaults.getInstance().getReadOnlyTextColor()));
            	}
            	else
            	{
                	tc.setForeground(UIManager.getColor("TextArea.foreground"));
            	}
        	}

        	super.update(g, c);
        }
        
        /**
         * Paints the background
         *
         * @param g the graphics context.
         */
        @Override
        protected void paintBackground(Graphics g)
        {
        	JTextComponent c = getComponent();
        	
        	// A background set by the application always wins, even when the area is disabled or
        	// read-only.
        	if (! (c.getBackground() instanceof ColorUIResource))
        	{
        		g.setColor(c.getBackground());
                g.fillRect(0, 0, c.getWidth(), c.getHeight());
        	}
        	else if (!c.isEnabled())
        	{
        		// Disabled is checked before read-only, so a disabled read-only area gets the
        		// disabled background.
        		g.setColor(ModernUIDefaults.getInstance().getDisabledTextBackground());
            	g.fillRect(0, 0, c.getWidth(), c.getHeight());
        		
        	}
        	else if (!c.isEditable())
        	{
            	// A read-only area takes its parent's background so it blends into the container;
            	// this reads the parent, so the area must have one when it is painted.
            	g.setColor(c.getParent().getBackground());
            	g.fillRect(0, 0, c.getWidth(), c.getHeight());
        	}
        	else
        	{
        		g.setColor(c.getBackground());
        		g.fillRect(0, 0, c.getWidth(), c.getHeight());
        	}            	
        }
    }
