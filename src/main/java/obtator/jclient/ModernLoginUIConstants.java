package obtator.jclient;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;

import obtator.AppContext;

/**
 * Sizes of the modern login forms, and the spacers built from them. Sizes grow with the font
 * size the user chose.
 */
public final class ModernLoginUIConstants {

    /**
     * The gaps of the login forms, from small to extra large.
     */
    public enum Size {
        S(5),
        M(10),
        L(20),
        XL(30);

        private final int basePixels;

        Size(final int basePixels) {
            this.basePixels = basePixels;
        }

        public int pixels() {
            return Math.round(this.basePixels * AppContext.getFontScale());
        }
    }

    private ModernLoginUIConstants() {
    }

    public static int pixels(final Size size) {
        return size.pixels();
    }

    /**
     * A fixed square gap of the size: vertical in a vertical box, horizontal in a horizontal one.
     */
    public static Component spacer(final Size size) {
        return fixedSpacer(size.pixels());
    }

    public static Component fixedSpacer(final int pixels) {
        return Box.createRigidArea(new Dimension(pixels, pixels));
    }

    public static Component createSpacer(final Size size) {
        return spacer(size);
    }

    public static Component get(final Size size) {
        return spacer(size);
    }

    public static Component createVerticalGap(final Size size) {
        return Box.createVerticalStrut(size.pixels());
    }

    public static Component createVerticalGap(final int pixels) {
        return Box.createVerticalStrut(pixels);
    }

    public static Component vertical(final Size size) {
        return createVerticalGap(size);
    }

    public static Component vertical(final int pixels) {
        return createVerticalGap(pixels);
    }
}
