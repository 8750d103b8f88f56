package obtator.ji18n;

import java.util.Collection;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Hands out the text bundle of a locale.
 */
public interface BundleProvider {

	ResourceBundle getBundle(Locale locale);

	void putBundle(Locale locale, ResourceBundle bundle);

	Collection<ResourceBundle> getAllBundles();
}
