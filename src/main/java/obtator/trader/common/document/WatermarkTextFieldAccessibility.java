package obtator.trader.common.document;

import javax.accessibility.AccessibleText;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

/**
 * Accessibility context that offers no text interface while the field is empty.
 */
class WatermarkTextFieldAccessibility extends JTextField.AccessibleJTextField {
   final WatermarkTextField owner;

   WatermarkTextFieldAccessibility(WatermarkTextField field) {
      // Qualified super call binds this inner accessibility object to the given field instance.
      field.super();
      owner = field;
   }

   @Override
   public AccessibleText getAccessibleText() {
      String text = null;

      try {
         text = owner.getDocument().getText(0, owner.getDocument().getLength());
      } catch (BadLocationException e) {
         WatermarkTextField.getLogger().error("Error - " + e);
      }
      // Null from a failed read counts as empty, so null is returned.
      if (WatermarkTextField.hasTextOf(owner, text)) {
         return this;
      }

      return null;
   }
}
