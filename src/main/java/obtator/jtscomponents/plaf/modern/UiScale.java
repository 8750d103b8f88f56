package obtator.jtscomponents.plaf.modern;

import obtator.AppContext;

/**
 * Sizes scaled with the display font.
 */
public final class UiScale {

    private UiScale() {
    }

    /**
     * The value times the factor, scaled like the fonts (e.g. 14 at font scale 1.5 gives 21).
     */
    public static int scale(int value, double factor) {
        return (int) Math.round(value * factor * AppContext.getFontScale());
    }
}
