/*
 * Bound under the action name delete-line, it finds the line element that holds the caret under
 * the document's root element and removes that line's text range, newline included, from the text
 * component the event resolves to.
 */
package obtator.jtscomponents;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * "delete-line": removes the line the caret is on (in a one-line field, the whole text).
 */
public class DeleteLineAction extends TextAction {

    public DeleteLineAction() {
        super("delete-line");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JTextComponent target = getTextComponent(e);
        // Read-only or disabled components are left untouched.
        if (target == null || !target.isEditable() || !target.isEnabled()) {
            return;
        }
        Element root = target.getDocument().getDefaultRootElement();
        Element line = root.getElement(root.getElementIndex(target.getCaretPosition()));
        int start = line.getStartOffset();
        // The last line's end offset reaches one past the document length, so it is clamped. For
        // example, text "ab" gives a line end of 3, clamped to 2, which removes 2 characters.
        int end = Math.min(line.getEndOffset(), target.getDocument().getLength());
        try {
            target.getDocument().remove(start, end - start);
        } catch (BadLocationException ex) {
            // A bad range only beeps, and the text stays as it was.
            target.getToolkit().beep();
        }
    }
}
