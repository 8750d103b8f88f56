/*
 * Text field for numbers that sizes its columns by the document's mask character and converts its
 * text to and from int, long or double values. Constructors that take a FilteredDocument install
 * it, attach the field's own NumericFieldListener and validate once, and addFieldListener can
 * later replace that listener. For each numeric type, MAX_VALUE marks an empty field: the setters
 * clear the text for it and the "OrMax" getters return it for blank text. A static helper turns a
 * focus loss onto a button into a click on that button.
 */
package obtator.trader.common.document;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;
import jutils.GroupingDecimalFormat;

public class NumericTextField extends JTextField {
   /**
    * The pattern always writes at least one integer digit and one fraction digit, followed by
    * optional fraction digits, so 5 is written as "5.0" and 1.25 as "1.25".
    */
   private static final DecimalFormat decimalFormat = new GroupingDecimalFormat("0.0###############################");

   private static final Color errorColor = new Color(253, 221, 221);

   private final FilterListener listener = new NumericFieldListener(this);

   public static NumericTextField createIntField(int maxLength, boolean required) {
      return new NumericTextField(new DigitFilter(maxLength, required));
   }

   public static NumericTextField createIntFieldWithColumns(int columns, boolean required) {
      // The DigitFilter is built without a length, and the width comes from columns; the other
      // factory takes its width from the max length.
      return new NumericTextField(new DigitFilter(required), columns);
   }

   protected NumericTextField() {
   }

   public NumericTextField(int columns) {
      super(columns);
   }

   public NumericTextField(FilteredDocument doc) {
      this(doc, doc.getMaxLength());
   }

   public NumericTextField(FilteredDocument doc, int columns) {
      setDocument(doc);
      setColumns(columns);
      doc.setFilterListener(listener);
      doc.validate(true);
   }

   /**
    * Does nothing unless the document is a FilteredDocument; otherwise the field's default
    * listener is removed first and the given one is then set.
    */
   public void addFieldListener(FilterListener listener) {
      Document document = this.getDocument();
      if (!(document instanceof FilteredDocument)) {
         return;
      } else {
         ((FilteredDocument)this.getDocument()).removeFilterListener(this.listener);
         document = this.getDocument();
      }

      ((FilteredDocument)document).setFilterListener(listener);
   }

   @Override
   protected int getColumnWidth() {
      // Each column is as wide as one mask character, so setColumns(n) leaves room for n mask
      // characters; without a FilteredDocument the upper mask character is used.
      FontMetrics fm = this.getFontMetrics(this.getFont());
      char esChar = FilteredDocument.upperMaskChar;
      if (this.getDocument() instanceof FilteredDocument) {
         esChar = ((FilteredDocument)this.getDocument()).getMaskChar();
      }

      return fm.charWidth(esChar);
   }

   public boolean isBlank() {
      return StringUtils.isBlank(this.getText());
   }

   /**
    * Blank text gives Double.MAX_VALUE; any other text goes straight to Double.parseDouble, which
    * throws NumberFormatException on non-numeric input.
    */
   public double getDoubleOrMax() {
      String text = this.getText();
      if (!StringUtils.isNotBlank(text)) {
         return Double.MAX_VALUE;
      } else {
         return Double.parseDouble(text);
      }
   }

   /**
    * Same as getDoubleOrMax, except that blank text gives 0.0.
    */
   public double getDoubleOrZero() {
      String text = this.getText();
      if (!StringUtils.isNotBlank(text)) {
         return (double)0.0F;
      } else {
         return Double.parseDouble(text);
      }
   }

   /**
    * A parse failure is logged and also gives Integer.MAX_VALUE, so unparsable text reads the same
    * as an empty field.
    */
   public int getIntOrMax() {
      int n = Integer.MAX_VALUE;
      String text = this.getText();
      if (StringUtils.isNotBlank(text)) {
         try {
            n = GroupingDecimalFormat.getDefaultInteger().parse(text).intValue();
         } catch (ParseException e) {
            AppLog.logMessage("Error - " + e);
         }

         return n;
      } else {
         return n;
      }
   }

   public void setIntValue(int v) {
      if (v == Integer.MAX_VALUE) {
         super.setText(null);
      } else {
         String setStr = String.valueOf(v);
         super.setText(setStr);
      }

   }

   public void setLongValue(long v) {
      if (v == Long.MAX_VALUE) {
         super.setText(null);
      } else {
         String setStr = String.valueOf(v);
         super.setText(setStr);
      }

   }

   /**
    * Values other than the marker go through the shared format, so 3 is shown as "3.0".
    */
   public void setDoubleValue(double v) {
      if (v == Double.MAX_VALUE) {
         super.setText(null);
      } else {
         super.setText(decimalFormat.format(v));
      }

   }

   // Clicks the button that took the focus if it shares the field's group, or else its window.
   public static boolean clickButtonOnFocusLost(JTextField field, FocusEvent event) {
      // Only buttons are clicked, and check boxes are excluded, so moving focus onto one never
      // toggles it.
      if (!(event.getOppositeComponent() instanceof AbstractButton)) {
         return false;
      } else {
         if (!(event.getOppositeComponent() instanceof JCheckBox)) {
            // Also returns false when the field has no parent or the button is a FieldContainer.
            if (!(field.getParent() == null || event.getOppositeComponent() instanceof FieldContainer)) {
               AbstractButton button = (AbstractButton)event.getOppositeComponent();
               // The group is looked up from the component that lost focus; if it is inside a
               // FieldGroup, the button must be in that same group, and otherwise field and button
               // must share a non-null window.
               FieldGroup clickedGroup = (FieldGroup) SwingUtilities.getAncestorOfClass(FieldGroup.class, event.getComponent());
               boolean doClick;
               if (clickedGroup != null) {
                  doClick = SwingUtilities.getAncestorOfClass(FieldGroup.class, button) == clickedGroup;
               } else {
                  Window clickedWindow = SwingUtilities.getWindowAncestor(field);
                  Window clickedWindow2 = SwingUtilities.getWindowAncestor(button);
                  doClick = clickedWindow != null && clickedWindow == clickedWindow2;
               }

               if (doClick) {
                  button.doClick();
                  return true;
               }
            }

            return false;
         } else {
            return false;
         }
      }
   }

   static Color getErrorColor() {
      return errorColor;
   }
}
