/*
 * Password field with launcher styling that paints a watermark string over itself while its
 * document is empty. The constructor installs a CharFilterDocument with a WatermarkFieldListener
 * and validates once, then sets the watermark, which also becomes the accessible name, and applies
 * the launcher UI with no opaque background. Painting draws the normal field first and the
 * watermark on top, and the accessibility object offers no text while the field is empty.
 */
package obtator.trader.common.document;

import javax.accessibility.AccessibleText;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.accessibility.AccessibleContext;
import javax.swing.JPasswordField;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jtscomponents.plaf.LauncherPasswordFieldUI;
import obtator.trader.common.UiComponents;

public class WatermarkPasswordField extends JPasswordField {
   private static final Logger log = LogManager.getLogger(WatermarkPasswordField.class);

   private String watermark;

   /**
    * Offsets passed to the label painter when the watermark is drawn.
    */
   private int horizontalPadding = 3;

   private int verticalPadding = 2;

   public WatermarkPasswordField(int maxLength, int columns, boolean required, String watermark) {
      super(columns);
      CharFilterDocument document = new CharFilterDocument(maxLength, required);
      setDocument(document);
      setColumns(columns);
      document.setFilterListener(new WatermarkFieldListener(this));
      // Runs once, so the starting state is reported before any input.
      document.validate(true);
      setWatermark(watermark);
      applyLauncherStyle();
      setOpaque(false);
   }

   public void setWatermark(String watermark) {
      this.watermark = watermark;
      // A new watermark also renames the field for accessibility; a null watermark clears that
      // name and turns off watermark painting.
      getAccessibleContext().setAccessibleName(watermark);
   }

   public void applyLauncherStyle() {
      setUI(new LauncherPasswordFieldUI());
      setBorder(null);
      setForeground(UIManager.getColor("ModernTextField.foreground"));
      setCaretColor(UIManager.getColor("ModernTextFieldCursor.foreground"));
   }

   private Color resolveBackground(FieldState state) {
      // An active state gives the error background, and any other state gives the login input
      // background.
      return state.isActive() ? UiComponents.ERROR_BACKGROUND : UIManager.getColor("LoginInput.background");
   }

   @Override
   public void paint(Graphics g) {
      // The watermark is drawn after the normal painting, so it appears on top of the empty field.
      super.paint(g);
      if (watermark != null) {
         try {
            // Reads the whole document; a BadLocationException is only logged, and no watermark is
            // drawn.
            drawWatermark(g, getDocument().getText(0, getDocument().getLength()));
         } catch (BadLocationException e) {
            log.error("Error - " + e);
         }
      }
   }

   private void drawWatermark(Graphics g, String text) {
      if (shouldDrawWatermark(text)) {
         UiComponents.paintLabel((Graphics2D)g, this, watermark, true, horizontalPadding, verticalPadding, false, watermarkOrTextColor(), 0);
      }
   }

   private boolean shouldDrawWatermark(String text) {
      if (text == null || text.length() == 0) {
         return true;
      } else {
         return false;
      }
   }

   protected Color watermarkOrTextColor() {
      // An empty password gives the watermark colour, otherwise the field's foreground.
      if (this.getPassword() == null || this.getPassword().length == 0) {
         return UIManager.getColor("ModernTextFieldWaterMark.foreground");
      } else {
         return this.getForeground();
      }
   }

   @Override
   public AccessibleContext getAccessibleContext() {
      // Created lazily, at the latest by the constructor's setWatermark call, so the custom
      // context exists once construction is done.
      if (accessibleContext == null) {
         accessibleContext = new WatermarkPasswordAccessibility(this);
      }

      return accessibleContext;
   }

   static Color backgroundOf(WatermarkPasswordField field, FieldState state) {
      return field.resolveBackground(state);
   }

   static Logger getLogger() {
      return log;
   }

   static class WatermarkPasswordAccessibility extends JPasswordField.AccessibleJPasswordField {
      final WatermarkPasswordField owner;

      WatermarkPasswordAccessibility(WatermarkPasswordField field) {
         // AccessibleJPasswordField is an inner class of JPasswordField, so the qualified super
         // call binds it to this field as its outer instance.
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
         // Returns itself only when the document holds text; while the field is empty no
         // AccessibleText is offered, and the accessible name still carries the watermark.
         if (text != null && text.length() > 0) {
            return this;
         } else {
            return null;
         }
      }
   }
}
