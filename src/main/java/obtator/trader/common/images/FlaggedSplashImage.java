package obtator.trader.common.images;

import java.awt.Image;

import obtator.trader.common.BasicImage;
import obtator.trader.common.CachingImageSource;

/**
 * Image of the splash shown with client flags on, fully loaded.
 */
public final class FlaggedSplashImage {

    private static final BasicImage IMAGE = new BasicImage("splash-flagged", new CachingImageSource(true));

    private FlaggedSplashImage() {
    }

    public static Image getImage() {
        return IMAGE.getImage();
    }
}
