/*
 * Every getImage call goes to a single static BasicImage named "splash-lynx", built at class load;
 * the class has no usable constructor.
 */
package obtator.trader.common.images;

import java.awt.Image;

import obtator.trader.common.BasicImage;
import obtator.trader.common.CachingImageSource;

/**
 * Image of the Lynx splash, fully loaded.
 */
public final class LynxSplashImage {

    private static final BasicImage IMAGE = new BasicImage("splash-lynx", new CachingImageSource(true));

    private LynxSplashImage() {
    }

    public static Image getImage() {
        return IMAGE.getImage();
    }
}
