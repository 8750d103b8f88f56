/*
 * Provides a Metal button delegate that attaches blur effects to each button it is installed on
 * and detaches them on uninstall. For content-filled buttons it paints a vertical gradient running
 * from the Button.shadow color through the button background to Button.highlight. createUI hands
 * the same instance to every component, so the delegate must keep no per-button state. Focus
 * painting is turned off.
 */
package obtator.jtscomponents.plaf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.metal.MetalButtonUI;

import obtator.jtscomponents.effect.BlurEffects;

/**
 * Metal L&F extension for application GUI.
 */
public class LauncherButtonUI extends MetalButtonUI {
    private static final BasicButtonUI sharedInstance = new LauncherButtonUI();
    private static final String PROPERTY_PREFIX = "Button.";
    private static final String HIGHLIGHT_KEY = "Button.highlight";
    private static final String SHADOW_KEY = "Button.shadow";

    public static ComponentUI createUI(JComponent component) {
        return sharedInstance;
    }

    @Override
    protected String getPropertyPrefix() {
        return PROPERTY_PREFIX;
    }

    @Override
    public void installUI(JComponent component) {
        super.installUI(component);
        BlurEffects.attach(component);
    }

    @Override
    public void uninstallUI(JComponent component) {
        super.uninstallUI(component);
        BlurEffects.detach(component);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        final AbstractButton button = (AbstractButton)c;
        // Filled, enabled buttons get the gradient in place of the background fill that
        // super.update would paint. Disabled or unfilled buttons fall back to the Metal behavior.
        if (button.isContentAreaFilled() && c.isEnabled()) { // Special-case highlighting for buttons that are filled and enabled
            paintHighlightBevel(g, c);
            paint(g, c);
        } else {
            super.update(g, c);
        }
    }

    @Override
    protected void paintButtonPressed(Graphics g, AbstractButton button) {
        // Unfilled buttons get no pressed look at all, because the Metal pressed painting is not
        // called here.
        if (button.isContentAreaFilled()) { // Paint pressed appearance too, if button is filled
            paintHighlightBevel(g, button);
        }
    }

    /**
     * The empty body suppresses the focus indicator.
     */
    @Override
    protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
    }

    /**
     * Uses fillComponentGradient3, so the top third blends the shadow color into the background
     * and the remaining rows blend the background into the highlight.
     */
    private static void paintHighlightBevel(Graphics g, JComponent c) {
        final Color           highlight = UIManager.getColor(HIGHLIGHT_KEY);
        final Color           bgColor   = c.getBackground();
        final Color           dimmer    = UIManager.getColor(SHADOW_KEY);
        TextRenderer.fillComponentGradient3(g, c, dimmer, bgColor, highlight);
    }
}
