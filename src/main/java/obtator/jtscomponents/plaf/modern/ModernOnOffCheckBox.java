package obtator.jtscomponents.plaf.modern;

import java.awt.Font;

/**
 * The on/off switch of the modern login window (e.g. the SSL option), styled by its owner.
 */
public class ModernOnOffCheckBox extends AbstractOnOffCheckBox {

    private final ComponentStyler owner;
    private final Font font;

    public ModernOnOffCheckBox(ComponentStyler owner, String text, AbstractOnOffCheckBox.Settings settings,
            Font labelFont, Font font) {
        super(text, settings, labelFont);
        this.owner = owner;
        this.font = font;
        if (font != null) {
            setFont(font);
        }
    }

    @Override
    public Font defaultFont() {
        return font != null ? font : getFont();
    }
}
