/*
 * Builds single-line input fields whose content is checked by a FilteredDocument, with an optional
 * watermark and launcher styling. Every constructor ends in the three-argument one, which installs
 * the document, attaches the field's own LauncherFieldListener to it and runs one validate(true).
 * Integers are read and written as text, and Integer.MAX_VALUE stands for an empty field in both
 * directions. Refresh calls go to an optional Refreshable, and the background colour depends on a
 * FieldState and on whether a watermark is set.
 */
package obtator.trader.common.document;

import java.awt.Color;
import java.text.ParseException;

import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jtscomponents.plaf.LauncherField;
import obtator.jtscomponents.plaf.LauncherTextFieldUI;
import trader.common.Refreshable;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;
import jutils.GroupingDecimalFormat;
import obtator.trader.common.UiComponents;

public class LauncherTextField extends WatermarkTextField implements LauncherField {
   private static final Logger log2 = LogManager.getLogger(LauncherTextField.class);

   private boolean required = false;

   private Refreshable updater = null;

   /**
    * Created together with the field, so any document this field installs reports to the same
    * listener instance.
    */
   private final FilterListener listener = new LauncherFieldListener(this);

   public LauncherTextField(FilteredDocument doc) {
      this(doc, doc.getMaxLength());
   }

   public void setUpdater(Refreshable updater) {
      this.updater = updater;
   }

   public void setRequired(boolean required) {
      this.required = required;
   }

   @Override
   public boolean isRequired() {
      return this.required;
   }

   public LauncherTextField(FilteredDocument doc, int columns) {
      this(doc, columns, (String)null);
   }

   /**
    * The launcher UI, null border and non-opaque painting are applied only when a watermark is
    * given; a null watermark keeps the default look.
    */
   public LauncherTextField(FilteredDocument doc, int columns, String watermark) {
      super(watermark);
      setDocument(doc);
      setColumns(columns);
      doc.setFilterListener(listener);
      // Validation runs once at once, so the starting state, such as an empty required field, is
      // reported before any typing.
      doc.validate(true);
      if (watermark != null) {
         initUI();
         setOpaque(false);
      }
   }

   public void initUI() {
      setUI(new LauncherTextFieldUI());
      setBorder(null);
      setForeground(UIManager.getColor("ModernTextField.foreground"));
      setCaretColor(UIManager.getColor("ModernTextFieldCursor.foreground"));
   }

   public static LauncherTextField createIntField(int maxLength, boolean required) {
      return new LauncherTextField(new CharFilterDocument(maxLength, required));
   }

   public static LauncherTextField createNullableIntField(int maxLength, boolean required) {
      LauncherTextField field = new LauncherTextField(new DigitFilter(maxLength, required));
      field.setWatermark((String)null);
      return field;
   }

   /**
    * Blank text and text the default integer format cannot parse both give Integer.MAX_VALUE, and
    * the parse failure is logged; "42" gives 42.
    */
   public int getIntValueOrMax() {
      int n = Integer.MAX_VALUE;
      String text = this.getText();
      if (StringUtils.isNotBlank(text)) {
         try {
            n = GroupingDecimalFormat.getDefaultInteger().parse(text).intValue();
         } catch (ParseException e) {
            log2.error("Error - " + e);
         }

         return n;
      } else {
         return n;
      }
   }

   /**
    * Counterpart of getIntValueOrMax: Integer.MAX_VALUE clears the text, so writing back the value
    * read from an empty field leaves it empty.
    */
   public void setIntValue(int v) {
      if (v == Integer.MAX_VALUE) {
         super.setText((String)null);
      } else {
         String setStr = String.valueOf(v);
         super.setText(setStr);
      }

   }

   public static LauncherTextField createIntFieldWithText(int maxLength, int columns, boolean required, String watermark) {
      return new LauncherTextField(new CharFilterDocument(maxLength, required), columns, watermark);
   }

   public static LauncherTextField createIntFieldWithColumns(int maxLength, int columns, boolean required) {
      return new LauncherTextField(new CharFilterDocument(maxLength, required), columns, (String)null);
   }

   public static LauncherTextField createEmptyIntField() {
      return new LauncherTextField(new CharFilterDocument(0, false));
   }

   private Color resolveBackground(FieldState state) {
      // An active state always gets the error background; otherwise a field without a watermark
      // uses the standard text field background and one with a watermark uses the login input
      // background.
      Color result = state.isActive() ? UiComponents.ERROR_BACKGROUND : (this.watermark == null ? UIManager.getColor("TextField.background") : UIManager.getColor("LoginInput.background"));
      return result;
   }

   @Override
   public void refresh() {
      if (updater != null) {
         updater.refresh();
      }

   }

   /**
    * Lets other code in the package use the private background choice for a given field and state.
    */
   static Color backgroundOf(LauncherTextField field, FieldState state) {
      return field.resolveBackground(state);
   }
}
