/*
 * Authentication pane with two text fields in one row: the field from the base
 * createInputComponent and a three-column inputField that stays disabled until
 * EnableOnInputListener sees enough text in the first. getEnteredText returns only the second
 * field's text. The first field's width comes from authConfig.getRetryLimit() and the required
 * length from authConfig.getMaxAttempts(). Package-level static accessors give the listener the
 * second field, the length and the logger.
 */
package obtator.jutils.inputmethod;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jauthentication.ImageDialogBuilder;
import obtator.trader.common.UiComponents;
import obtator.trader.common.document.LauncherTextField;

public class TextInputOptionPaneUI extends AuthOptionPaneUI {
    private static final Logger LOGGER = LogManager.getLogger(TextInputOptionPaneUI.class);
    public static final int ENTRY_COLUMNS = 5;
    public static final int MIN_COLUMNS = 4;
    public static final int INPUT_COLUMNS = 3;
    public static final int LABEL_COLUMNS = 4;
    public static final int MAX_COLUMNS = 5;
    public static final int BUTTON_COLUMNS = 4;
    private final int minLength;
    /**
     * Second field, shared by wrapComponent, getEnteredText and the listener.
     */
    private final JTextField inputField = LauncherTextField.createIntFieldWithColumns(100, INPUT_COLUMNS, false);
    /**
     * One listener per UI, added to the first field's document in wrapComponent.
     */
    private final DocumentListener documentListener = new EnableOnInputListener(this);

    @Override
    protected int getMessageWidth() {
        return authConfig.getRetryLimit();
    }

    public String getEnteredText() {
        return inputField.getText();
    }

    public TextInputOptionPaneUI(ImageDialogBuilder authConfig) {
        super(authConfig);
        minLength = authConfig.getMaxAttempts();
    }

    // The second field stays disabled until the first one holds enough characters.
    @Override
    protected JComponent wrapComponent(JComponent inputComponent) {
        // Replaces the base wrapping, so withDescription is not used here; the hint is added below
        // instead when isDeliverySelectable is true.
        inputField.setEnabled(false);
        inputField.putClientProperty("IgnoreDeepBg", true);
        // Only a JTextField has a document to watch; for any other component nothing enables the
        // second field.
        if (inputComponent instanceof JTextField) {
            ((JTextField)inputComponent).getDocument().addDocumentListener(this.documentListener);
        }
        JPanel panel = new JPanel(new FlowLayout(1));
        panel.add(inputComponent);
        panel.add(this.inputField);
        if (this.isDeliverySelectable()) {
            JPanel wrap = panel;
            // The centered row goes in the middle, with the change-device hint 10 pixels below it
            // in a flow panel.
            panel = new JPanel(new BorderLayout(0, 10));
            panel.add(wrap, "Center");
            panel.add(UiComponents.wrapInFlowPanel(this.createHintPane(), 0, 0, 1), "South");
        }

        return panel;
    }

    static JTextField inputFieldOf(TextInputOptionPaneUI ui) {
        return ui.inputField;
    }

    static int minLengthOf(TextInputOptionPaneUI ui) {
        return ui.minLength;
    }

    static Logger getLogger() {
        return LOGGER;
    }
}
