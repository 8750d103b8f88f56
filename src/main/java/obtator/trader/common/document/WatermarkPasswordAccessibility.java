package obtator.trader.common.document;

import javax.accessibility.AccessibleText;
import javax.swing.JPasswordField;
import javax.swing.text.BadLocationException;

/**
 * Accessibility context that hides the text interface while the field is empty.
 */
class WatermarkPasswordAccessibility extends JPasswordField.AccessibleJPasswordField {
   final WatermarkPasswordField owner;

   WatermarkPasswordAccessibility(WatermarkPasswordField field) {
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
         WatermarkPasswordField.getLogger().error("Error - " + e);
      }
      // Returns null for empty or unreadable text, so assistive tools see no text interface until
      // something is typed.
      if (text != null && text.length() > 0) {
         return this;
      } else {
         return null;
      }
   }
}
