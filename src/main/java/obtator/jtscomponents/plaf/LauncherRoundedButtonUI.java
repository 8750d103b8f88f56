/*
 * Paints buttons as rounded, non-opaque shapes with a hover colour shift, a gloss gradient on the
 * upper or left part, an optional outline, a dark border when selected and a thick frame for
 * default buttons. One shared UI object serves all buttons. installUI sets a shared padded border
 * and the blur focus listener; uninstallUI restores opacity and the look-and-feel border and
 * removes the listener. update does all of the background work and then calls paint for the text
 * and icon.
 */
package obtator.jtscomponents.plaf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalButtonUI;

import mivalia.DontObfuscate;

import obtator.jutils.ColorUtils;
import obtator.jtscomponents.effect.BlurEffects;

public class LauncherRoundedButtonUI extends MetalButtonUI implements DontObfuscate
{
	private static final String ROLLOVER_ALWAYS_KEY = "Button.showRolloverAlways";
	
	private static final LauncherRoundedButtonUI INSTANCE = new LauncherRoundedButtonUI();
	
	/**
	 * Shared by every button; only the first border passed adds padding: 1 top, 9 left, 2 bottom
	 * and 9 right.
	 */
	private static final Border BORDER = new StateAwareBorder
	(
                BorderFactory.createEmptyBorder(1, 9, 2, 9),
                BorderFactory.createEmptyBorder(),
                BorderFactory.createEmptyBorder(),
                BorderFactory.createEmptyBorder()
	);
	
	public static ComponentUI createUI (JComponent jc)
	{
		return INSTANCE;
	}
	

	@Override
	public void installUI(JComponent c)
	{
		super.installUI(c);
		// Transparent, so the corners outside the rounded shape show the parent.
		c.setOpaque(false);
	    c.setBorder(getButtonBorder());
		
		// Hook-in for the focus effect blur animation:
		if (! canInstallFocusListener(c))
			return;
		
		c.addFocusListener(BlurEffects.focusListener());
	}

	
	@Override
	public void uninstallUI(JComponent c)
	{
		super.uninstallUI(c);
		c.setOpaque(true);
		c.setBorder(UIManager.getBorder("Button.border"));
		c.removeFocusListener(BlurEffects.focusListener());
	}


    protected Border getButtonBorder()
    {
        return BORDER;
    }

    
    /**
     * Hook for subclasses; in this class every button gets the listener.
     */
    protected boolean canInstallFocusListener(final JComponent jc)
    {
        return true;
    }
    

    public static void setRolloverAlways(final JComponent jc, final boolean t)
    {
        jc.putClientProperty(ROLLOVER_ALWAYS_KEY, t);
    }
    
    public static boolean isRolloverAlways(final JComponent jc)
    {
        final Object v = jc.getClientProperty(ROLLOVER_ALWAYS_KEY);
        // Only a Boolean value counts; a missing property or a value of any other type reads as
        // false.
        return (
        		v instanceof Boolean)
        		? ((Boolean) v).booleanValue()
        		: false;
    }
    

    @Override
    public void update(Graphics g, JComponent c)
    {
        AbstractButton jb = (AbstractButton) c;
        ButtonModel model = jb.getModel();
        Graphics2D g2d = (Graphics2D) g;
        
    	// When the foreground is close to the background, it is inverted so the text stays
    	// readable; this changes the button's foreground property, not just this paint.
    	final boolean sameColor = ColorUtils.isClose(c.getForeground(), c.getBackground());
		if(sameColor)
		{
			c.setForeground(ColorUtils.invert(c.getForeground()));
		}
		
        // An opaque button gets the panel colour behind the rounded shape; installUI leaves
        // buttons non-opaque unless the application sets them opaque later.
        if (c.isOpaque())
    	{
        	g.setColor(ModernUIDefaults.getInstance().getPanelBackground());
        	g.fillRect(0, 0, c.getWidth(), c.getHeight());
    	}
        	
    	if(! c.isEnabled())
    	{
    		g.setColor(ModernUIDefaults.getInstance().getDisabledButtonColor());
    		TextRenderer.fillDefaultRoundRect(g, 0, 0, c.getWidth(), c.getHeight());
    	}
    	else
    	{
    		Color bg = c.getBackground();
    		if (model.isRollover())
    		{
    			// Dark colours, those with every channel below 128, go through deriveColor; other
    			// colours are scaled by 0.6.
    			bg = isDark(bg)		//Shift the color for a simple hover
    				? deriveColor(bg, 0.7f)
    				: ColorUtils.scale(bg, 0.6f);
    		}
    		
    		// Without a filled content area, paint only on rollover with "rollover always" set
    		if (jb.isContentAreaFilled() || (model.isRollover() && isRolloverAlways(c)))
    		{
    			g.setColor(bg);
    			TextRenderer.fillDefaultRoundRect(g, 0, 0, c.getWidth(), c.getHeight());
    			
                final Color topLeft = model.isRollover() ? TextRenderer.whiteAlpha224 : TextRenderer.whiteAlpha155;
                final Color bottomRight = model.isRollover() ? TextRenderer.whiteAlpha16 : TextRenderer.transparentWhite;
                final Shape gclip = g.getClip();
                // The gloss runs across the shorter side: a button 40 high and 120 wide gets a
                // vertical gradient clipped to the top 40*5/8 = 25 pixels, using integer division.
                if (c.getWidth() > c.getHeight())
                {
                    g2d.setPaint(new GradientPaint
                    (
                    		0.0f, 0.0f, topLeft,
                            0, c.getHeight() * 5 / 8, bottomRight				//top 5/8 of the height is covered
                   	));
                    g.clipRect(0, 0, c.getWidth(), c.getHeight() * 5 / 8);
                    TextRenderer.fillDefaultRoundRect(g, 0, 0, c.getWidth(), c.getHeight());
                }
                else
				{
					g2d.setPaint(new GradientPaint
					(
						0.0f, 0.0f, topLeft,
						c.getWidth() * 5 / 8, 0, bottomRight				//left 5/8 of the width is covered
					));
					g.clipRect(0, 0, c.getWidth() * 5/8, c.getHeight());
					TextRenderer.fillDefaultRoundRect(g, 0, 0, c.getWidth(), c.getHeight());
				}
				// Restores the clip so the outline and later painting are not cut to the gloss
				// area.
				g.setClip(gclip);

				if (UIManager.getBoolean("Button.renderButtonOutline"))
				{
					g.setColor(ModernUIDefaults.getInstance().getButtonBorderColor());
	                TextRenderer.drawDefaultRoundBorder(g, 0, 0, c.getWidth(), c.getHeight());
				}
				else			//Outline only light backgrounds
				{
					// Without the global outline setting, only backgrounds with some channel above
					// 230 get the outline.
					if (ColorUtils.maxChannel(c.getBackground()) > 230)
					{
						g.setColor(ModernUIDefaults.getInstance().getButtonBorderColor());
						TextRenderer.drawDefaultRoundBorder(g, 0, 0, c.getWidth(), c.getHeight());
					}
				}
    		}
    	}

		// A selected button gets the pressed fill over its body, plus a 2 pixel border shaded from
		// dark grey to grey.
		if (model.isSelected())
		{
			paintButtonPressed(g, jb);
			
			Color color1 = Color.DARK_GRAY;
			Color color2 = Color.GRAY;
			g2d.setPaint(new GradientPaint(0, 0, color1, 0, c.getHeight(), color2));
			
			g2d.setStroke(new BasicStroke(2f));			 
			TextRenderer.drawDefaultRoundBorder(g, 0, 0, c.getWidth(), c.getHeight());
		}

     	// Only enabled default JButtons get the frame; every path still ends by calling paint for
     	// the text and icon.
     	if (c instanceof JButton)
    	{
    		if (!((JButton)c).isDefaultButton())
    		{
    			paint(g, c);
    			return;
    		}
    	}
     	else
     	{
    		paint(g, c);
    		return;
     	}
    	if (jb.isEnabled())
    	{
    		paintDefaultFrame(g, c);
    	}

		paint(g, c);
    }
    
    /**
     * All three channels must be below 128, so (100, 100, 200) is not dark.
     */
    public static boolean isDark(final Color c)
    {
		return 
    		c.getRed() < 128
    		&& c.getGreen() < 128
    		&& c.getBlue() < 128;
    }
	
	
	@Override
	protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect)
	{
	}
	

	@Override
	protected void paintButtonPressed(Graphics g, AbstractButton b)
	{
		// A button without a filled content area shows no pressed fill, and because it returns
		// here it gets no default frame from this method.
		if (!b.isContentAreaFilled())
			return;
		
		final Color bg = b.getBackground();
		
		final Color brighter = isDark(bg)		//Lighten dark colors
		? deriveColor(bg, 0.7f)
		: ColorUtils.scale(bg, 0.9f);
		
		g.setColor(brighter);
		TextRenderer.fillDefaultRoundRect(g, 0, 0, b.getWidth(), b.getHeight());
		
		if (b instanceof JButton && ((JButton)b).isDefaultButton())
		{
			paintDefaultFrame(g, b);
		}
		
	}

    private static void paintDefaultFrame(final Graphics g, final JComponent c)
	{
		g.setColor(ModernUIDefaults.getInstance().getDefaultButtonColor());
		
		Graphics2D g2d = ((Graphics2D)g);
		g2d.setStroke(new BasicStroke(3f));

		// Inset by one pixel on each side, so a 100 by 30 button gets a frame of 98 by 28 at (1,
		// 1).
		TextRenderer.drawDefaultRoundBorder(g, 1, 1, c.getWidth() - 2, c.getHeight() - 2);
	}

    private static Color deriveColor(final Color c, final float scale)
    {
    	// Inverts, scales and inverts back, so the scale acts on the inverted colour rather than
    	// on the colour itself.
    	return ColorUtils.invert(ColorUtils.scale(ColorUtils.invert(c), scale));
    }
    
}
