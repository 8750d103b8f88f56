/*
 * Is a synchronized TimedCache of icons that, while scaling is on, stamps each entry it returns
 * with the current time.
 */
package trader.common;

import jutils.thread.TimedCache;

final class IconCache extends TimedCache<String, CachedIcon> {
	IconCache(int maxSize, int targetSize) {
		super(maxSize, targetSize);
	}

	@Override
	public synchronized CachedIcon get(String key) {
		CachedIcon icon = super.get(key);
		if (AbstractIconProvider.isScalingDisabled())
			return icon;

		if (icon != null)
			CachedIcon.setTimestampOf(icon, System.currentTimeMillis());

		return icon;
	}
}
