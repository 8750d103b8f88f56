package obtator.jtscomponents.plaf.modern;

import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;

/**
 * Interface for unified modern styling
 */
public interface ComponentStyler {
    
    /**
     * Apply modern styling to a button
     */
    void styleButton(AbstractButton button);
    
    /**
     * Apply secondary button styling
     */
    void styleSecondaryButton(AbstractButton button);
    
    /**
     * Apply link button styling
     */
    void styleLinkButton(AbstractButton button);
    
    /**
     * Apply icon-only button styling
     */
    void styleIconButton(AbstractButton button);
    
    /**
     * Apply toggle button styling
     */
    void styleToggleButton(AbstractButton button);
    
    /**
     * Apply text button styling
     */
    void styleTextButton(AbstractButton button);
    
    /**
     * Apply password field styling
     */
    void stylePasswordField(JPasswordField passwordField);

    /**
     * Creates a check box whose label is drawn with labelFont.
     */
    JCheckBox createCheckBox(Font labelFont);

    void applyFont(JComponent comp, Font font);

    /**
     * The helpers that take normalFont give comp, or return, a variant of that base font.
     */
    void applyBoldFont(JComponent comp, Font normalFont);

    void applyLargeFont(JComponent comp, Font normalFont);

    Font boldFont(Font normalFont);

    Font smallFont(Font normalFont);

    Font largeFont(Font normalFont);

    Font italicFont(Font normalFont);

    Font mediumFont(Font normalFont);

    Font headerFont(Font normalFont);

    /**
     * This is the only helper that takes the size as an int argument. The others use a fixed
     * variant.
     */
    Font deriveFont2(Font font, int fontSize);
}
