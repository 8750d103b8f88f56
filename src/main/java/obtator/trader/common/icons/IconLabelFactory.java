package obtator.trader.common.icons;

import javax.swing.Icon;

import obtator.trader.common.LauncherImages;

/**
 * The info icon of message panels, at its own size or scaled.
 */
public final class IconLabelFactory {

    private IconLabelFactory() {
    }

    public static Icon getScaledIcon(int size) {
        return LauncherImages.INFO_ICON.getIcon(size);
    }

    public static Icon getDefaultIcon() {
        return LauncherImages.INFO_ICON.getIcon();
    }
}
