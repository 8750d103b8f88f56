/*
 * Caches resource bundles per locale behind soft references, so the garbage collector may drop
 * them under memory pressure, and getBundle then reloads them on demand with the given class
 * loader and control. putBundle can store a bundle directly, and getAllBundles returns only
 * bundles not yet cleared.
 */
package obtator.ji18n;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SoftBundleCache implements BundleProvider {
	private static final Logger LOG = LogManager.getLogger(SoftBundleCache.class);

	/**
	 * A concurrent map, so parallel getBundle calls may both load a bundle, and the last put wins.
	 */
	private final Map<Locale, SoftReference<ResourceBundle>> bundlesByLocale;
	private final ResourceBundle.Control control;
	private final ClassLoader loader;

	public SoftBundleCache(ClassLoader loader, ResourceBundle.Control control) {
		this.loader = loader;
		this.control = control;
		bundlesByLocale = new ConcurrentHashMap<>(4);
	}

	private ResourceBundle loadBundle(Locale locale) {
		// Loads base name ji18n.Language; a missing bundle throws MissingResourceException from
		// ResourceBundle.getBundle.
		ResourceBundle result = ResourceBundle.getBundle("ji18n.Language", locale, loader, control);
		SoftReference<ResourceBundle> previousBundle = new SoftReference<>(result);
		bundlesByLocale.put(locale, previousBundle);
		return result;
	}

	@Override
	public ResourceBundle getBundle(Locale locale) {
		ResourceBundle i18nResourceBundle;
		SoftReference<ResourceBundle> previousBundle = bundlesByLocale.get(locale);
		if (previousBundle == null) {
			return loadBundle(locale);
		} else {
			i18nResourceBundle = previousBundle.get();
			// The reference exists but its bundle was cleared, so the bundle is loaded and stored
			// again.
			if (i18nResourceBundle == null) {
				LOG.info("generating language bundle again as it was lost by soft reference.");
				return loadBundle(locale);
			} else {
				return i18nResourceBundle;
			}
		}
	}

	@Override
	public void putBundle(Locale locale, ResourceBundle newBundle) {
		bundlesByLocale.put(locale, new SoftReference<>(newBundle));
	}

	@Override
	public Collection<ResourceBundle> getAllBundles() {
		// Builds a new list, skipping cleared references rather than reloading them.
		return bundlesByLocale.values().stream()
				.map(SoftBundleCache::dereference)
				.filter(SoftBundleCache::isPresent)
				.collect(Collectors.toList());
	}

	private static boolean isPresent(ResourceBundle resourceBundle) {
		return resourceBundle != null;
	}

	private static ResourceBundle dereference(SoftReference<ResourceBundle> softReference) {
		return softReference.get();
	}
}
