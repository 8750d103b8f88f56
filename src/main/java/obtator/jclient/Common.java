package obtator.jclient;

import obtator.AppContext;

/**
 * Settings shared by the launcher's panels.
 */
final class Common {
    private Common() {
    }

    /**
     * Icons are drawn at a scaled size when the user's font size is not the base size.
     */
    static boolean useScaledIcons() {
        return AppContext.getFontScale() != 1.0F;
    }
}
