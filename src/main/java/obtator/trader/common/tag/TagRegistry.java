/*
 * Hands out tags through one process-wide factory. It loads DefaultBaseTagFactory reflectively on
 * first use and falls back to FallbackTagFactory if that fails.
 */
package obtator.trader.common.tag;

import org.apache.logging.log4j.LogManager;

public class TagRegistry {
    private static volatile TagFactory factory;
	
	/**
	 * Setting a factory before the first getTag skips default loading.
	 */
	public static void setFactory(TagFactory factory) {
		TagRegistry.factory = factory;
	}

	public static Tag getTag(String langTag) {
		return getFactory().createTag(langTag);
	}

	private static TagFactory getFactory() {
		TagFactory f = factory;
		if (f == null) {
			try {
				f = (TagFactory) Class.forName(TagRegistry.class.getPackage().getName()+".DefaultBaseTagFactory").newInstance();
			}catch(Exception ex) {
				LogManager.getLogger(TagRegistry.class).error(ex);
				f = new FallbackTagFactory();
			}
			factory = f;
		}
		return f;
	}

}
