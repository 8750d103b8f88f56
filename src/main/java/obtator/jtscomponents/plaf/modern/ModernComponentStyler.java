/*
 * Styles Swing controls for the modern look and picks fonts for them. Every button style method
 * puts the JTS_COMPONENT_UI_PROTECTED flag and any ButtonStyle, ButtonSize or colour client
 * properties on the button first, then installs a new LauncherModernRoundedButtonUI. The font
 * methods scale the given font by a ModernFontSizeSelection factor and truncate the size to int,
 * so what each one returns depends on the factor it uses, not on its name; no style flag such as
 * bold or italic is ever changed.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.UIManager;

import obtator.jtscomponents.plaf.LauncherPasswordFieldUI;
import obtator.trader.common.UiComponents;

/**
 * Applies a modern style to form controls.
 */
public class ModernComponentStyler implements ComponentStyler {

    @Override
    public void styleSecondaryButton(AbstractButton button) {
        // Secondary buttons get only the protection flag and the rounded UI, with no ButtonStyle
        // or ButtonSize property.
        button.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        button.setUI(new LauncherModernRoundedButtonUI());
    }

    @Override
    public void styleLinkButton(AbstractButton button) {
        button.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        button.putClientProperty("ButtonStyle", ModernUIUtils.ButtonStyle.BORDERLESS);
        button.setUI(new LauncherModernRoundedButtonUI());
    }

    @Override
    public void styleTextButton(AbstractButton button) {
        button.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        button.putClientProperty("ButtonStyle", ModernUIUtils.ButtonStyle.TEXT_ONLY);
        button.setUI(new LauncherModernRoundedButtonUI());
    }

    @Override
    public void styleToggleButton(AbstractButton button) {
        button.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        button.putClientProperty("ButtonSize", ModernUIUtils.ButtonSize.SMALL);
        button.setUI(new LauncherModernRoundedButtonUI());
    }

    @Override
    public void styleButton(AbstractButton button) {
        button.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        button.putClientProperty("ButtonSize", ModernUIUtils.ButtonSize.SMALL);
        button.putClientProperty("ButtonStyle", ModernUIUtils.ButtonStyle.SMALL_BUTTON_WITH_BORDER);
        // Both colours are read from UIManager at styling time; a missing key gives null, and
        // putClientProperty with a null value removes the property.
        button.putClientProperty("hoverOverColor", UIManager.getColor("ModernlanguageHoverOver.border"));
        button.putClientProperty("borderColor", UIManager.getColor("ModernlanguageButton.border"));
        button.setUI(new LauncherModernRoundedButtonUI());
    }

    @Override
    public void stylePasswordField(JPasswordField field) {
        field.putClientProperty("SUPPRESS_FOCUS_EFFECT", true);
        field.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        // The cast throws ClassCastException if createUI returns a delegate of another class.
        field.setUI((LauncherPasswordFieldUI) LauncherPasswordFieldUI.createUI(field));
    }

    /**
     * The switch gets empty text and the same font for both of its font arguments.
     */
    @Override
    public JCheckBox createCheckBox(Font font) {
        // sets the default parameters
        AbstractOnOffCheckBox checkBox = new ModernOnOffCheckBox(this, "".intern(), AbstractOnOffCheckBox.Settings.FLAT_SSL,
                font, font);

        // Prevent focus borders from being drawn around controls.
        checkBox.putClientProperty("DISABLE_FOCUS_GLOW", Boolean.TRUE);
        return checkBox;
    }

    @Override
    public void applyFont(JComponent component, Font font) {
        // SMALL scales by 24/28, so a 14 point font becomes 12 point.
        component.setFont(ModernFontSizeSelection.getScaledFont(font, ModernFontSizeSelection.SMALL));
    }

    @Override
    public void applyBoldFont(JComponent component, Font font) {
        // SMALLER scales by 22/28: 14 point becomes 11, and the style stays as given.
        component.setFont(ModernFontSizeSelection.getScaledFont(font, ModernFontSizeSelection.SMALLER));
    }

    @Override
    public void applyLargeFont(JComponent component, Font font) {
        // BASE_MINUS_ONE scales by 26/28: 14 point becomes 13.
        component.setFont(ModernFontSizeSelection.getScaledFont(font, ModernFontSizeSelection.BASE_MINUS_ONE));
    }

    @Override
    public Font boldFont(Font font) {
        return ModernFontSizeSelection.getScaledFont(font, ModernFontSizeSelection.SMALL);
    }

    @Override
    public Font smallFont(Font font) {
        // LARGE scales by 32/28, so this returns a bigger font: 14 point becomes 16.
        return ModernFontSizeSelection.getScaledFont(font, ModernFontSizeSelection.LARGE);
    }

    @Override
    public Font largeFont(Font font) {
        return ModernFontSizeSelection.getScaledFont(font, ModernFontSizeSelection.LARGER);
    }

    @Override
    public Font italicFont(Font font) {
        // EXTRA_LARGE scales by 44/28 and keeps the style: 14 point becomes 22.
        return ModernFontSizeSelection.getScaledFont(font, ModernFontSizeSelection.EXTRA_LARGE);
    }

    @Override
    public Font mediumFont(Font font) {
        return ModernFontSizeSelection.getScaledFont(font, ModernFontSizeSelection.BASE_MINUS_ONE);
    }

    @Override
    public Font headerFont(Font font) {
        // BASE_PLUS_ONE scales by 30/28: 14 point becomes 15.
        return ModernFontSizeSelection.getScaledFont(font, ModernFontSizeSelection.BASE_PLUS_ONE);
    }

    @Override
    public Font deriveFont2(Font font, int minimumSize) {
        // The font's own size is ignored; the result uses minimumSize, raised to 7 when lower, so
        // 5 gives 7 and 12 stays 12.
        return UiComponents.withSize(font, Math.max(minimumSize, 7));
    }

    /**
     * Styles the button as an icon-only button.
     */
    @Override
    public void styleIconButton(AbstractButton button) {
        // The ICON_ONLY style is set before the new UI is installed, as in the other button
        // methods.
        button.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        button.putClientProperty("ButtonStyle", ModernUIUtils.ButtonStyle.ICON_ONLY);
        button.setUI(new LauncherModernRoundedButtonUI());
    }
}
