/*
 * Every getImage call is answered by one static BasicImage named "splash-default", created when
 * the class loads; the private constructor blocks instances.
 */
package obtator.trader.common.images;

import java.awt.Image;

import obtator.trader.common.BasicImage;
import obtator.trader.common.CachingImageSource;

/**
 * Image of the standard splash, fully loaded.
 */
public final class DefaultSplashImage {

    private static final BasicImage IMAGE = new BasicImage("splash-default", new CachingImageSource(true));

    private DefaultSplashImage() {
    }

    public static Image getImage() {
        return IMAGE.getImage();
    }
}
