package obtator.jtscomponents.plaf;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.UIManager;

import obtator.jtscomponents.effect.ComponentEffectBase;
import obtator.jtscomponents.effect.FocusGlowEffect;

/**
 * Makes the focus glow of a component (the value of "FloatingFocus.effectFactory"): a soft halo
 * in the focus colour of the theme.
 */
public class FloatingFocusEffectFactory {

    public ComponentEffectBase createEffect(JComponent target) {
        return new FocusGlowEffect(focusColor(), 3, 1, 255, 2, 1, 180);
    }

    protected Color focusColor() {
        Color c = UIManager.getColor("ModernButtonfocus.highlight");
        return c != null ? c : PlafSupport.getInstance().getFocusColor();
    }
}
