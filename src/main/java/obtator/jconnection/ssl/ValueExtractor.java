package obtator.jconnection.ssl;

/**
 * Looks up the value shown for a key of a certificate detail.
 */
public interface ValueExtractor<K, V> {

	V apply(Object key);

	default V getValue(Object key) {
		return apply(key);
	}
}
