package obtator.jconnection.ssl;

import java.util.Map;

/**
 * The attributes of a distinguished name (CN, O, OU, ...) by their type.
 */
final class DistinguishedNameMap implements ValueExtractor<String, String> {
	private final Map<String, String> fields;

	DistinguishedNameMap(final Map<String, String> fields) {
		this.fields = fields;
	}

	@Override
	public String apply(final Object key) {
		return fields.get(key);
	}
}
