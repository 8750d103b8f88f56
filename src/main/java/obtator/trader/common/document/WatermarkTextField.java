/*
 * Text field that paints a watermark string over itself while its document is empty and uses the
 * watermark as its accessible name. paint draws the normal field first and then the watermark, and
 * a null watermark turns the watermark off. The accessible context is a subclass that offers no
 * AccessibleText while the field is empty.
 */
package obtator.trader.common.document;

import javax.accessibility.AccessibleText;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.accessibility.AccessibleContext;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WatermarkTextField extends JTextField {
   private static final Logger log = LogManager.getLogger(WatermarkTextField.class);

   /**
    * Protected so that subclasses can read it; LauncherTextField uses it to choose its background.
    */
   protected String watermark;

   private int horizontalPadding = 3;

   private int verticalPadding = 2;

   public WatermarkTextField(String watermark) {
      // setWatermark calls getAccessibleContext, so the custom accessibility object exists by the
      // end of construction.
      setWatermark(watermark);
   }

   public void setWatermark(String watermark) {
      this.watermark = watermark;
      getAccessibleContext().setAccessibleName(watermark);
   }

   @Override
   public void paint(Graphics g) {
      super.paint(g);
      if (watermark != null) {
         try {
            // A BadLocationException from reading the whole document is only logged, and no
            // watermark is drawn.
            drawWatermark(g, getDocument().getText(0, getDocument().getLength()));
         } catch (BadLocationException e) {
            log.error("Error - " + e);
         }
      }

   }

   private void drawWatermark(Graphics g, String text) {
      if (shouldDrawWatermark(text)) {
         obtator.trader.common.UiComponents.paintLabel((Graphics2D)g, this, watermark, true, horizontalPadding, verticalPadding, false, getTextColor(), 0);
      }

   }

   private boolean shouldDrawWatermark(String text) {
      boolean result = !hasText(text);
      return result;
   }

   private boolean hasText(String text) {
      // Null and "" count as no text, while a string of spaces counts as text.
      boolean result = text != null && text.length() != 0;
      return result;
   }

   protected Color getTextColor() {
      // Checks getText(): the watermark colour while the field is empty, the foreground otherwise.
      if (!hasText(getText())) {
         return UIManager.getColor("ModernTextFieldWaterMark.foreground");
      } else {
         return getForeground();
      }
   }

   @Override
   public AccessibleContext getAccessibleContext() {
      if (accessibleContext == null) {
         accessibleContext = new WatermarkTextFieldAccessibility(this);
      }

      return accessibleContext;
   }

   static Logger getLogger() {
      return log;
   }

   static boolean hasTextOf(WatermarkTextField field, String text) {
      return field.hasText(text);
   }

   static class WatermarkTextFieldAccessibility extends JTextField.AccessibleJTextField {
      final WatermarkTextField owner;

      WatermarkTextFieldAccessibility(WatermarkTextField field) {
         // The qualified super call binds the inner AccessibleJTextField to this field.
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
         // If reading fails, text stays null and counts as empty, so null is returned.
         if (WatermarkTextField.hasTextOf(owner, text)) {
            return this;
         }

         return null;
      }
   }
}
