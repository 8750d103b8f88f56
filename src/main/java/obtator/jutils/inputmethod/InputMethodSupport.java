package obtator.jutils.inputmethod;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.im.InputContext;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Watches text fields for an active input method (text composition, as with CJK input) and shows
 * the warning label the field holds under the "INDICATOR" client property while one is on, since
 * user names and codes must be typed as plain characters.
 */
public class InputMethodSupport extends FocusAdapter implements InputMethodListener {

    public static final InputMethodSupport DEFAULT = new InputMethodSupport();

    public static final InputMethodSupport monitor = DEFAULT;

    /**
     * Watches the field and returns it.
     */
    public static <T extends JTextComponent> T install(T field) {
        DEFAULT.attach(field);
        return field;
    }

    public void attach(JTextComponent field) {
        field.removeFocusListener(this);
        field.removeInputMethodListener(this);
        field.addFocusListener(this);
        field.addInputMethodListener(this);
    }

    @Override
    public void focusGained(FocusEvent e) {
        update(e.getComponent());
    }

    @Override
    public void focusLost(FocusEvent e) {
        update(e.getComponent());
    }

    @Override
    public void inputMethodTextChanged(InputMethodEvent event) {
        update((java.awt.Component) event.getSource());
    }

    @Override
    public void caretPositionChanged(InputMethodEvent event) {
    }

    private static void update(java.awt.Component c) {
        if (!(c instanceof JComponent)) {
            return;
        }
        Object indicator = ((JComponent) c).getClientProperty("INDICATOR");
        if (indicator instanceof JComponent) {
            ((JComponent) indicator).setVisible(c.hasFocus() && isComposing(c.getInputContext()));
        }
    }

    private static boolean isComposing(InputContext context) {
        if (context == null) {
            return false;
        }
        try {
            return context.isCompositionEnabled();
        } catch (UnsupportedOperationException ex) {
            // the current input method has no composition mode
            return false;
        }
    }
}
