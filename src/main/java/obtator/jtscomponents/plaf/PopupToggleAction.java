/*
 * Handles an action fired with a JComboBox as its source, and the cast requires that box to use
 * LauncherComboBoxUI. If the popup is open, the action commits the highlighted list row, or for an
 * editable box the trimmed editor text, and then closes the popup. If the popup is closed and the
 * editor component is visible, it sets the current index again. Disabled combo boxes are ignored
 * entirely.
 */
package obtator.jtscomponents.plaf;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;

class PopupToggleAction extends AbstractAction {
    @Override
    @SuppressWarnings({"SimplifiableIfStatement"})
    public void actionPerformed(ActionEvent e) {
        final JComboBox comboBox = (JComboBox)e.getSource();

        // Commit the popup selection and close the popup when it is showing
        boolean isPopupClosing;
        if (!comboBox.isEnabled()) return;
        else                       isPopupClosing = comboBox.isPopupVisible();

        if (isPopupClosing) {
            final LauncherComboBoxUI ui = (LauncherComboBoxUI)comboBox.getUI();
            // Reads the highlighted row from the popup's own list through the UI's package
            // accessors, not from the combo box model. A value of -1 means no row is highlighted.
            final int selectedIndex = LauncherComboBoxUI.accessPopup(ui).getList().getSelectedIndex();

            if (selectedIndex != -1) {
                comboBox.setSelectedIndex(selectedIndex);
            } else if (LauncherComboBoxUI.accessComboBox(ui).isEditable()) {
                // The typed text is used only when no row is highlighted, and the cast assumes the
                // editor component is a JTextField. Text that is blank after trimming leaves the
                // selection unchanged.
                final String val = ((JTextField)LauncherComboBoxUI.accessEditor(ui)).getText().trim();
                if (val.length() > 0) {
                    comboBox.setSelectedItem(val);
                }
            }

            comboBox.hidePopup();
            return;
        }

        // Otherwise re-apply the current selection while an editor is shown
        final ComboBoxEditor editor = comboBox.getEditor();
        if (editor == null) return;

        final boolean isEditing = comboBox.getEditor().getEditorComponent().isVisible();
        if (!isEditing) return;

        // With no selection (-1) nothing is set again.
        final int idx = comboBox.getSelectedIndex();
        if (idx != -1) comboBox.setSelectedIndex(idx);
    }

    /**
     * Only the package-private constructor, which takes a ComboButtonUI, is reachable from outside
     * this class. The argument itself is never read.
     */
    private PopupToggleAction() { }

    // Allows creation from other classes of this package
    PopupToggleAction(ComboButtonUI marker) {
        this();
    }
}
