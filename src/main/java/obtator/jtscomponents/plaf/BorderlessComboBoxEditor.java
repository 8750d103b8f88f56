/*
 * Supplies a combo box editor whose text field has no border. The constructor replaces the
 * inherited editor with whatever createEditorField returns, so a subclass can supply its own
 * field.
 */
package obtator.jtscomponents.plaf;

import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

@SuppressWarnings({"CloneableClassWithoutClone"})
public class BorderlessComboBoxEditor extends BasicComboBoxEditor {
    public BorderlessComboBoxEditor() {
        super();
        editor = createEditorField();
    }

    protected JTextField createEditorField() {
        final JTextField field = new JTextField();
        field.setBorder(null);
        return field;
    }
}
