package obtator.trader.common;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Panel helpers of the login dialogs, under the names those dialogs use.
 */
public class PanelFactory extends ComponentFactory {

    protected PanelFactory() {
    }

    /**
     * Builds a top-to-bottom BoxLayout panel whose first child is a 4-pixel strut.
     */
    public static JPanel createVerticalPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // start with a bit of space at the top
        panel.add(Box.createVerticalStrut(4));
        return panel;
    }

    /**
     * Left-to-right box panel of the given components.
     */
    public static JPanel row(Component[] components) {
        return createHorizontalPanelWith(components);
    }

    public static Component createGap() {
        return createDefaultGap();
    }

    public static JPanel createBoxPanel(int axis, Component[] components) {
        return createBoxPanelWith(axis, components);
    }

    /**
     * The component alone in a flow panel with the given gaps and alignment.
     */
    public static JPanel wrapInPanel(Component component, int hgap, int vgap, int alignment) {
        return wrapInFlowPanel(component, hgap, vgap, alignment);
    }

    public static JPanel pad(Component component, int hgap, int vgap, int alignment) {
        return wrapInFlowPanel(component, hgap, vgap, alignment);
    }

    public static Border createBorder(int top, int left, int bottom, int right, float scale) {
        return createScaledBorder(top, left, bottom, right, scale);
    }

    /**
     * Gives an input field the login input look: the theme's input border colour with a small
     * padding, and the theme's text and caret colours.
     */
    public static void styleTextField(JTextField field) {
        field.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(UIManager.getColor("LoginInput.borderColor")),
                createBorder(2, 4, 2, 4)));
        field.setForeground(UIManager.getColor("ModernTextField.foreground"));
        field.setCaretColor(UIManager.getColor("ModernTextFieldCursor.foreground"));
    }
}
