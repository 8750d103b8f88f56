/*
 * Resolves a key to a Tag using a map filled lazily from the public static Tag fields of
 * CompetitionTags. Unknown keys get a fresh ConnectionStatus.
 */
package obtator.trader.common.tag;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import mivalia.DontObfuscate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultBaseTagFactory implements TagFactory, DontObfuscate{
    /**
     * Logs under the TagRegistry category.
     */
    private static final Logger logger = LogManager.getLogger(TagRegistry.class);
    private static final String TOKEN_PREFIX = "ib_token_protocol_name_"; 
    
    private final Map<String, Tag> m_resolveMap = new HashMap<>(100);

    @Override
    public Tag createTag(String langTag) {
		Tag tag;
		synchronized (m_resolveMap) {
			// An empty map serves as the not-yet-scanned signal. Filling and reading both happen
			// under the same lock.
			if (m_resolveMap.isEmpty()) {
				try {
					// fill the map once from the public static tags of CompetitionTags
					for (Field field : CompetitionTags.class.getFields()) {
						if (Tag.class.isAssignableFrom(field.getType())) {
							Field f = CompetitionTags.class.getField(field.getName());
							if (Modifier.isStatic(f.getModifiers())) {
								Tag fieldTag = (Tag) field.get(null);
								Tag prev = m_resolveMap.put(fieldTag.getLangTag(), fieldTag);
								// Aliases share one object, so only distinct objects with equal
								// keys warn.
								if (prev != null && prev != fieldTag) {
									logger.warn("Multiple Tags with same langTag:" + prev + " and " + fieldTag);
								}
							}
						}
					}
				}catch(Exception ex) {
					throw new RuntimeException(ex);
				}
			}
			tag = m_resolveMap.get(langTag);
		}
        if (tag != null) {
            return tag;
        }
        // Prefixed token keys skip the warning. Unknown keys are not cached, so repeated calls
        // return different instances.
        if (!langTag.startsWith(TOKEN_PREFIX)) {
            logger.warn("Missing Tag for langTag:"+langTag);
        }
        return new ConnectionStatus(langTag);
    }
}
