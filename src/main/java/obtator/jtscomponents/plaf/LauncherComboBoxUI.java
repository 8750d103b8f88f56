/*
 * Combo box UI that builds its own arrow button, popup and editor and rebinds Enter. Before each
 * opening it records whether the popup needs a scroll bar. The static access helpers let other
 * classes of the package reach the inherited popup, combo box and editor fields.
 */
package obtator.jtscomponents.plaf;

import java.awt.Component;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Combo box UI of the launcher: flat arrow button, borderless editor, and a popup that shows a
 * scroll bar only when there are more items than rows.
 */
public class LauncherComboBoxUI extends BasicComboBoxUI {

    /**
     * Starts true and changes only when the popup is shown, so while the popup is hidden it keeps
     * the value from the last opening.
     */
    boolean m_showPopupScrollbar = true;

    public static ComponentUI createUI(JComponent c) {
        return new LauncherComboBoxUI();
    }

    @Override
    protected JButton createArrowButton() {
        JButton button = new BasicArrowButton(BasicArrowButton.SOUTH);
        button.setUI(new ComboButtonUI(this));
        button.setName("ComboBox.arrowButton");
        return button;
    }

    @Override
    protected ComboPopup createPopup() {
        return new LauncherComboPopup(this, comboBox);
    }

    @Override
    protected ComboBoxEditor createEditor() {
        return new BorderlessComboBoxEditor();
    }

    @Override
    protected void installKeyboardActions() {
        super.installKeyboardActions();
        // Put into the combo box's own action map after the superclass installs its actions; Swing
        // looks in a component's own map before its parent, so this entry takes effect.
        comboBox.getActionMap().put("enterPressed", new PopupToggleAction(null));
    }

    @Override
    public void setPopupVisible(JComboBox c, boolean v) {
        if (v) {
            // Set before super shows the popup: with a maximum of 8 rows, 12 items give true and
            // exactly 8 give false.
            m_showPopupScrollbar = c.getItemCount() > c.getMaximumRowCount();
        }
        super.setPopupVisible(c, v);
    }

    static ComboPopup accessPopup(LauncherComboBoxUI ui) {
        return ui.popup;
    }

    static JComboBox accessComboBox(LauncherComboBoxUI ui) {
        return ui.comboBox;
    }

    static Component accessEditor(LauncherComboBoxUI ui) {
        return ui.editor;
    }
}
