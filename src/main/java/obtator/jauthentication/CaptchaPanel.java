/*
 * Shows one image centered in a panel that is sized exactly to that image. setImage caches the
 * image and its dimensions, and painting and the size getters read both fields under the panel's
 * lock.
 */
package obtator.jauthentication;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import obtator.trader.common.UiComponents;

class CaptchaPanel extends JPanel {
   private BufferedImage image;
   private Dimension imageSize;
   final ImageChallengeDialog owner;

   CaptchaPanel(ImageChallengeDialog owner, BufferedImage image) {
      this.owner = owner;
      this.setImage(image);
   }

   synchronized void setImage(BufferedImage image) {
      boolean isClientSide = Flags.isNotServerMode();
      BufferedImage imageFinal = image;
      if (isClientSide) {
         // In client mode a null image becomes a blank 240x32 TYPE_INT_RGB image; any other image
         // is scaled to the owner's scaleHeight of its height unless the owner's scaleFactor is
         // exactly 1.0.
         imageFinal = imageFinal == null ? new BufferedImage(240, 32, 1) : (this.owner.scaleFactor == 1.0F ? image : UiComponents.scaleImage(image, this.owner.scaleHeight(image.getHeight())));
      }

      this.image = imageFinal;
      this.imageSize = new Dimension(this.image.getWidth(), this.image.getHeight());
   }

   @Override
   protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      synchronized(this) {
         // For example, a 300-pixel-wide panel with a 240-pixel image gives x = 30.
         int x = (this.getWidth() - this.imageSize.width) / 2;
         int y = (this.getHeight() - this.imageSize.height) / 2;
         g.drawImage(this.image, x, y, this);
      }
   }

   @Override
   public synchronized Dimension getPreferredSize() {
      return this.imageSize;
   }

   @Override
   public synchronized Dimension getMinimumSize() {
      return this.imageSize;
   }
}
