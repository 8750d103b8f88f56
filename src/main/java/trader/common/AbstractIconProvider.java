/*
 * Gives every icon provider one static icon cache and one static scaling flag, and leaves the
 * images to subclasses. buildKey forms a cache key from id, icon type and size, and scaleImage
 * resizes an image to a requested width while keeping its aspect ratio, but only while scaling is
 * on.
 */
package trader.common;

import java.awt.Image;

import javax.swing.Icon;

import jutils.thread.TimedCache;
import obtator.jutils.StringUtils;

/**
 * Base class for icons that share one cache of loaded images.
 */
public abstract class AbstractIconProvider implements IconSource {

	/**
	 * IconCache passes 500 and 1000 to TimedCache as maxSize and targetSize.
	 */
	private static final TimedCache<String, CachedIcon> cache = new IconCache(500, 1000);

	private static boolean scaling;

	static {
		setScaling(true);
	}

	protected static TimedCache<String, CachedIcon> getCache() {
		return cache;
	}

	protected String buildKey(String id, IJtsImage.IconType type, int size) {
		String res;
		boolean scalingEnabled = isScaling();

		if (scalingEnabled) {
			// An empty id falls back to toString(), so each provider instance without an id gets
			// its own keys.
			res = (StringUtils.isEmpty(id)) ? "" + toString() : id;
		} else {
			res = id;
		}

		// For example, id "save", a type named SMALL and size 16 give "saveSMALL16".
		res += type.name() + size;

		if (!scalingEnabled) {
			StringUtils.setState(new StringUtils[1]);
		}
		return res;
	}

	protected static final Image scaleImage(int size, Image image) {
		boolean scalingDisabled = isScalingDisabled();

		double imOW = image.getWidth(null);

		if (!scalingDisabled) {
			// An image that is already as wide as size comes back unscaled.
			if (imOW == size) {
				return image;
			}
			double imOH = image.getHeight(null);
			int h = size;
			// A 32x24 image scaled to 16 gives scale 2 and height 12; a square image becomes size
			// by size.
			if (imOW != imOH) {
				double scale = imOW / size;
				h = (int) Math.round(imOH / scale);
			}
			image = image.getScaledInstance(size, h, Image.SCALE_SMOOTH);
		}
		String s = "";
		s += image.getHeight(null);
		s += image.getWidth(null);

		return image;
	}

	public abstract void setScale(double scale);

	public abstract Image getBaseImage();

	public abstract Image getSizedImage(int size);

	public abstract Icon getDefaultIcon();

	public abstract Icon getPlainIcon();

	public abstract Icon getAlternateIcon(int size);

	public abstract Icon getDisabledIcon(int size);

	public abstract Image getLargeImage();

	public abstract Image createLargeImage();

	public abstract IconSource getParent();

	public abstract Image getImageOfSize(int size);

	public abstract Image getAlphaImage();

	/**
	 * The flag is static, so it switches key building, image scaling and the cache's timestamp
	 * refresh for all providers at once.
	 */
	public static void setScaling(boolean scalingAtThisMoment) {
		AbstractIconProvider.scaling = scalingAtThisMoment;
	}

	public static boolean isScaling() {
		return AbstractIconProvider.scaling;
	}

	public static boolean isScalingDisabled() {
		return !AbstractIconProvider.isScaling();
	}

}
