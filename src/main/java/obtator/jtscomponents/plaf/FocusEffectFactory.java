package obtator.jtscomponents.plaf;

import java.awt.Color;

/**
 * The focus glow factory of a theme's defaults: the glow takes the focus colour of the theme's
 * content palette.
 */
public class FocusEffectFactory extends FloatingFocusEffectFactory {

    private final ModernUIDefaults defaults;

    public FocusEffectFactory(ModernUIDefaults defaults) {
        this.defaults = defaults;
    }

    @Override
    protected Color focusColor() {
        return defaults.secondaryPalette().focusColor();
    }
}
