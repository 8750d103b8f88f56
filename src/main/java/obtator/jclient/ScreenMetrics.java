package obtator.jclient;

import obtator.AppContext;

/**
 * Sizes derived from the screen and the font size: the splash screen's content area.
 */
public final class ScreenMetrics {
    private static final int SPLASH_WIDTH = 560;
    private static final int SPLASH_HEIGHT = 340;

    private ScreenMetrics() {
    }

    public static int getSplashWidth() {
        return Math.round(SPLASH_WIDTH * AppContext.getFontScale());
    }

    public static int getSplashHeight() {
        return Math.round(SPLASH_HEIGHT * AppContext.getFontScale());
    }
}
