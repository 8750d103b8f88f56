/*
 * Extends IconHolder with images and icons in several states and sizes; implementations supply the
 * abstract getters, while the defaults send sized or variant requests back to getIcon,
 * getLargeIcon or getImage, dropping the width.
 */
package trader.common;

import java.awt.Image;

import javax.swing.Icon;

import obtator.jauthentication.IconHolder;

public interface IconSource extends IconHolder {

	public Image getImage();

	/**
	 * The default ignores the width and returns the unscaled image.
	 */
	public default Image getImage(int width) {
		return getImage();
	}

	public default void onScale(double scale) {
	}

	public Image getSmallImage();

	public default Icon getSmallIcon(int width) {
		return getIcon();
	}

	@Override
	public Icon getIcon();

	/**
	 * The width is ignored and the large icon comes back, not getIcon, so this differs from the
	 * plain getIcon.
	 */
	public default Icon getIcon(int width) {
		return getLargeIcon();
	}

	public Icon getLargeIcon();

	public default Icon getLargeIcon(int width) {
		return getLargeIcon();
	}

	public Icon getDisabledIcon();

	public default Icon getRolloverIcon() {
		return getIcon();
	}

	public default Icon toIcon() {
		return getIcon();
	}

	public Image getHoverImage();

	public Image getPressedImage();

	public IconSource derive();

	public Image getDisabledImage(int size);

	public Image getScaledImage(int size, float scale);

	/**
	 * Always produces a size-by-size image, whatever the aspect ratio of the source.
	 */
	public static Image scaleImage(int size, IconSource icon) {
		Image im = icon.getImage(size);
		// A 64×32 source asked for size 16 comes out 16×16, stretched, because both dimensions are
		// set to size.
		im = im.getScaledInstance(size, size, Image.SCALE_SMOOTH);
		return im;
	}
}
