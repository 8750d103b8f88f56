/*
 * Every getImage call goes to one static BasicImage named "splash-alt", built once when the class
 * loads; the private constructor keeps the class from being instantiated.
 */
package obtator.trader.common.images;

import java.awt.Image;

import obtator.trader.common.BasicImage;
import obtator.trader.common.CachingImageSource;

/**
 * Image of the alternate splash, fully loaded.
 */
public final class AltSplashImage {

    private static final BasicImage IMAGE = new BasicImage("splash-alt", new CachingImageSource(true));

    private AltSplashImage() {
    }

    public static Image getImage() {
        return IMAGE.getImage();
    }
}
