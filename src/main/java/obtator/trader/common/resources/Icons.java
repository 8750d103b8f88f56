package obtator.trader.common.resources;

import javax.swing.Icon;

import obtator.trader.common.LauncherImages;

/**
 * Shared icons of the login window.
 */
public final class Icons {

    private Icons() {
    }

    public static Icon getWarningIcon() {
        return LauncherImages.WARNING.getIcon();
    }
}
