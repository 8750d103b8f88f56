package trader.common;

/**
 * Image kinds; the name of a kind is part of the image cache key.
 */
public interface IJtsImage {

	public enum IconType {
		IMAGE, NORMAL, DIMMED
	}
}
