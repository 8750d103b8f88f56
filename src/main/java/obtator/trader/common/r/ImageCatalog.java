package obtator.trader.common.r;

import javax.swing.Icon;

import obtator.trader.common.LauncherImages;

/**
 * Images of the authentication dialogs.
 */
public final class ImageCatalog {

    private ImageCatalog() {
    }

    /**
     * The brand logo scaled to the given width.
     */
    public static Icon scaledLogo(int size) {
        return LauncherImages.APP_LOGO.getIcon(size);
    }
}
