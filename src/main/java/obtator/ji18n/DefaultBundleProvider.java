package obtator.ji18n;

import java.util.ResourceBundle;

import obtator.feature.configure.language.LocaleManager;

/**
 * The ji18n.Language bundles of the launcher's class path, with locales.jar (once loaded) in
 * front.
 */
public class DefaultBundleProvider extends SoftBundleCache {

	public DefaultBundleProvider() {
		super(LocaleManager.wrapClassLoader(DefaultBundleProvider.class.getClassLoader()),
				ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_DEFAULT));
	}
}
