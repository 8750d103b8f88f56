/*
 * Every getImage call is answered by a single static BasicImage named "splash-alt-white-label",
 * created at class load with a CachingImageSource; instances cannot be made.
 */
package obtator.trader.common.images;

import java.awt.Image;

import obtator.trader.common.BasicImage;
import obtator.trader.common.CachingImageSource;

/**
 * Image of the alternate white-label splash, fully loaded.
 */
public final class AltWhiteLabelSplashImage {

    private static final BasicImage IMAGE = new BasicImage("splash-alt-white-label", new CachingImageSource(true));

    private AltWhiteLabelSplashImage() {
    }

    public static Image getImage() {
        return IMAGE.getImage();
    }
}
