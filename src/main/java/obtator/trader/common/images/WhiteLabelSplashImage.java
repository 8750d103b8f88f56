/*
 * Every getImage call returns from one static BasicImage named "splash-white-label", created once
 * at class load; the private constructor prevents instances.
 */
package obtator.trader.common.images;

import java.awt.Image;

import obtator.trader.common.BasicImage;
import obtator.trader.common.CachingImageSource;

/**
 * Image of the white-label splash, fully loaded.
 */
public final class WhiteLabelSplashImage {

    private static final BasicImage IMAGE = new BasicImage("splash-white-label", new CachingImageSource(true));

    private WhiteLabelSplashImage() {
    }

    public static Image getImage() {
        return IMAGE.getImage();
    }
}
