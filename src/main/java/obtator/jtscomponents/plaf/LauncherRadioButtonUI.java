/*
 * Paints radio buttons with a custom default icon and hinted text, and hooks each installed button
 * into the blur focus and border effects. One UI object and one default icon serve every radio
 * button, so paint keeps no per-button state and is synchronized on that shared object. paint lays
 * out the icon and text inside the insets, picks the icon for the model state, draws it, and then
 * draws HTML or plain text.
 */
package obtator.jtscomponents.plaf;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.metal.MetalRadioButtonUI;
import javax.swing.text.View;

import mivalia.DontObfuscate;

import obtator.jtscomponents.effect.BlurEffects;

public class LauncherRadioButtonUI extends MetalRadioButtonUI  implements DontObfuscate
	{
		/**
		 * createUI hands this object to all radio buttons, so fields here must not hold
		 * per-component data.
		 */
		private static final LauncherRadioButtonUI INSTANCE = new LauncherRadioButtonUI();
		private static final RadioIcon DEFAULT_ICON = new RadioIcon();

		public static ComponentUI createUI(JComponent c)
		{
			return INSTANCE;
		}
		
		@Override
		public void installUI(JComponent c)
		{
			super.installUI(c);
			// Hook-in for the focus effect blur animation:
			final Object spfe = c.getClientProperty("SUPPRESS_FOCUS_EFFECT");
			// When SUPPRESS_FOCUS_EFFECT is set, installUI returns here, so both the focus handler
			// and the blur border are skipped.
			if (spfe != null)
				return;
			BlurEffects.setFocusHandler(c, new RadioFocusListener(this, null));
	
			// Hook-in for the blur border effect:
			BlurEffects.attach(c);
		}
		
		@Override
		public void uninstallUI(JComponent c)
		{
			super.uninstallUI(c);
			
			// Hook-in for the blur border effect:
			BlurEffects.detach(c);
			
			BlurEffects.setFocusHandler(c,  null);
		}
		
		@Override
		public void update (Graphics g, JComponent c)
		{
			super.update(g, c);
		}
		
		// Intentionally paints no focus indicator.
		@Override
		protected void paintFocus(Graphics g, Rectangle spreadIconRect, Dimension size)
		{
		}

		@Override
		public synchronized void paint(Graphics g, JComponent c) {
		AbstractButton b = (AbstractButton)c;
        ButtonModel model = b.getModel();	        
        Dimension size = c.getSize();
        Font f = c.getFont();
        g.setFont(f);
        FontMetrics fm = c.getFontMetrics(f);

        Rectangle viewRect = new Rectangle(size);
        Rectangle iconRect = new Rectangle();
        Rectangle textRect = new Rectangle();

        Insets i = c.getInsets();
        viewRect.x += i.left;
        viewRect.y += i.top;
        // x already includes the left inset, so this removes both insets: a width of 100 with left
        // 2 and right 3 gives x 2 and width 95.
        viewRect.width -= (i.right + viewRect.x);
        viewRect.height -= (i.bottom + viewRect.y);

        Icon altIcon = b.getIcon();

        // The default icon is passed when no icon is set, so the layout reserves room for the icon
        // that will actually be painted; the returned text may be clipped to fit.
        String text = SwingUtilities.layoutCompoundLabel(
            c, fm, b.getText(), altIcon != null ? altIcon : getDefaultIcon(),
            b.getVerticalAlignment(), b.getHorizontalAlignment(),
            b.getVerticalTextPosition(), b.getHorizontalTextPosition(),
            viewRect, iconRect, textRect, b.getIconTextGap());

        /* Paint the Icon */
        
        
        if(altIcon != null) {
            // Disabled wins over every other state, then pressed-and-armed, then selected, then
            // rollover; a state icon that is missing falls back below to the plain icon.
            if(!model.isEnabled()) {
               altIcon = model.isSelected()
            		   ? b.getDisabledSelectedIcon()
            		  	: b.getDisabledIcon();
            } else if(model.isPressed() && model.isArmed()) {
                altIcon = b.getPressedIcon();
                if(altIcon == null) {
                    // Use selected icon
                    altIcon = b.getSelectedIcon();
                }
            } else if(model.isSelected())
			{
				if (b.isRolloverEnabled() && model.isRollover())
				{
					altIcon = b.getRolloverSelectedIcon();
					if (altIcon == null)
					{
						altIcon = b.getSelectedIcon();
					}
				} else
				{
					altIcon = b.getSelectedIcon();
				}
			} else if (b.isRolloverEnabled() && model.isRollover()) {
				altIcon = b.getRolloverIcon();
			}

			// altIcon was non-null on entry, so this fallback always leaves an icon to paint.
			if(altIcon == null) {
				altIcon = b.getIcon();
			}

			altIcon.paintIcon(c, g, iconRect.x, iconRect.y);
			
        } else {
            getDefaultIcon().paintIcon(c, g, iconRect.x, iconRect.y);
        }

        
        /* Draw the Text */
        if(text == null)
        {
        	return;
        }
        
        // When BasicHTML has stored a view on the button, that view paints the text, and the
        // mnemonic index is used only on the plain-text path.
        View v = (View) c.getClientProperty(BasicHTML.propertyKey);
        if (v != null) {
            v.paint(g, textRect);
        }
        else
		{
			int mnemIndex = b.getDisplayedMnemonicIndex();

			if (!model.isEnabled())
			{
				g.setColor(getDisabledTextColor());
			} else
			{
				g.setColor(b.getForeground());
			}

			TextRenderer.drawHintedMnemonicString(g, text, mnemIndex, textRect.x,
				textRect.y + fm.getAscent());
		}

		// Focus is painted only for a focused button with focus painting on and a non-empty text
		// rectangle; paintFocus in this class draws nothing.
		if (!b.hasFocus() || !b.isFocusPainted()
			|| textRect.width <= 0 || textRect.height <= 0)
		{
			return;
		}

		paintFocus(g, textRect, size);
		}
	
	@Override
	public Icon getDefaultIcon()
	{			
		return DEFAULT_ICON;
	}
}
