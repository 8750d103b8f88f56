package obtator.jutils.inputmethod;

import java.awt.im.InputContext;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Makes the input-method widgets shown beside text fields.
 */
public class IndicatorFactory {

    /**
     * A hidden warning label that {@link InputMethodSupport} shows while an input method composes
     * text in the field.
     */
    public static JLabel createWarningLabel(JTextField field, boolean showIndicator) {
        return new InputMethodWarningLabel(field, showIndicator, null);
    }

    /**
     * A label naming the language of the current input method, empty unless shown.
     */
    public static JComponent createIndicator(boolean show) {
        JLabel label = new JLabel();
        if (show) {
            InputContext context = InputContext.getInstance();
            Locale locale = context == null ? null : context.getLocale();
            label.setText(locale == null ? "" : locale.getLanguage().toUpperCase(Locale.ROOT));
        }
        return label;
    }
}
