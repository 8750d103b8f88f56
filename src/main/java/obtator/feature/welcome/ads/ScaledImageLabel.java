/*
 * Paints an ad image scaled to a quarter of the owner's scale with bilinear interpolation, in
 * place of the label's normal icon painting.
 */
package obtator.feature.welcome.ads;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JLabel;

class ScaledImageLabel extends JLabel {
    final Image image;
    final AdImageContainer owner;
    
    ScaledImageLabel(final AdImageContainer owner, final Icon icon, final Image image) {
        super(icon);
        this.owner = owner;
        this.image = image;
    }
    
    @Override
    public void paintComponent(final Graphics g) {
        final Graphics2D g2 = (Graphics2D)g;
        // The image comes at four times the slot size, so 0.25 maps it back: a 1200 by 1000 image
        // at scale 1.5 is drawn at 450 by 375, matching the owner's scaledSize.
        final AffineTransform at = AffineTransform.getScaleInstance(0.25 * AdImageContainer.getScale(this.owner), 0.25 * AdImageContainer.getScale(this.owner));
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(this.image, at, null);
    }
}
