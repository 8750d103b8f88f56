package obtator.jtscomponents.plaf.modern;

/**
 * Button looks of the modern delegates, kept as client properties "ButtonStyle" and "ButtonSize".
 */
public final class ModernUIUtils {

    private ModernUIUtils() {
    }

    /**
     * Visual style of a modern button.
     */
    public enum ButtonStyle {
        /**
         * Callers test styles through the predicates below, and one style can satisfy several of them.
         * DEFAULT satisfies four, COMBOBOX only emptyBorderPadding, so a new constant must be checked
         * against each predicate.
         */
        DEFAULT, ICON_ONLY, TEXT_ONLY, BORDERLESS, COMBOBOX, SMALL_BUTTON_WITH_BORDER, TOGGLE_BUTTON;

        public boolean defaultStyle() {
            return this == DEFAULT;
        }

        public boolean hoverOverOrPressedHighlight() {
            return this == DEFAULT || this == BORDERLESS || this == ICON_ONLY;
        }

        public boolean renderDefaultBackground() {
            return this == DEFAULT || this == SMALL_BUTTON_WITH_BORDER || this == TOGGLE_BUTTON;
        }

        public boolean highlightUpperBorder() {
            return this == DEFAULT;
        }

        public boolean emptyBorderPadding() {
            return this == BORDERLESS || this == COMBOBOX;
        }

        public boolean switchTextColorOnHover() {
            return this == TEXT_ONLY;
        }

        public boolean iconOnly() {
            return this == ICON_ONLY;
        }

        public boolean smallButtonWithBorder() {
            return this == SMALL_BUTTON_WITH_BORDER;
        }

        public boolean toggleButton() {
            return this == TOGGLE_BUTTON;
        }

        public boolean borderless() {
            return this == BORDERLESS;
        }

        public boolean textOnly() {
            return this == TEXT_ONLY;
        }
    }

    /**
     * Padding and corner rounding of a modern button. The insets are multiples of the width of
     * "N" in the button font (see FontWidthCalculator); the corner arc is the font size times
     * roundSizeFactor.
     */
    public enum ButtonSize {
        DEFAULT(0.5, 0.5, 1.5),
        SMALL(0.25, 0.25, 1.0);

        private final double topInset;
        private final double bottomInset;
        private final double rightLeftInset;

        ButtonSize(double topInset, double bottomInset, double rightLeftInset) {
            this.topInset = topInset;
            this.bottomInset = bottomInset;
            this.rightLeftInset = rightLeftInset;
        }

        public boolean isRoundedSide() {
            return true;
        }

        public double topInset() {
            return topInset;
        }

        public double bottomInset() {
            return bottomInset;
        }

        public double rightLeftInset() {
            return rightLeftInset;
        }

        public double roundSizeFactor() {
            return 1.5;
        }
    }
}
