/*
 * Is a cache entry that holds either an ImageIcon or a plain Image, with the other left null, plus
 * a last-access timestamp. IconCache.get refreshes that timestamp through setTimestampOf, and
 * getKey uses the toString of whichever object is held.
 */
package trader.common;

import java.awt.Image;

import javax.swing.ImageIcon;

import jutils.thread.CacheEntry;
import obtator.jutils.StringUtils;

public class CachedIcon implements CacheEntry {

	private final ImageIcon icon;

	private final Image image;

	/**
	 * Last access time, refreshed when the icon is read from the cache.
	 */
	private long timestamp;

	public CachedIcon(ImageIcon icon) {
		this.icon = icon;
		this.timestamp = System.currentTimeMillis();

		this.image = null;
	}

	public CachedIcon(Image image) {
		boolean scalingLocked = AbstractIconProvider.isScaling();

		this.image = image;
		this.timestamp = System.currentTimeMillis();

		this.icon = null;

		if (StringUtils.getState() == null) {
			AbstractIconProvider.setScaling(!scalingLocked);
		}
	}

	@Override
	public Comparable getKey() {
		// An entry with no icon takes its key from the image.
		if (icon != null) {
			return icon.toString();
		}
		return image.toString();
	}

	/**
	 * Does nothing, so the held icon or image never changes.
	 */
	@Override
	public void refresh() {
	}

	public ImageIcon getIcon() {
		return icon;
	}

	public Image getImage() {
		return image;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	private void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Static and package-private, so that IconCache in the same package can set the private
	 * timestamp.
	 */
	static void setTimestampOf(CachedIcon icon, long timestamp) {
		icon.setTimestamp(timestamp);
	}
}
