package obtator.ji18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.iserver.ServerState;

/**
 * The texts on screen: a key of the ji18n.Language bundle of the current locale, with the brand
 * tokens replaced. A key without text is returned as it is.
 */
public final class Localizer {

	private static final Logger LOG = LogManager.getLogger(Localizer.class);

	private static volatile BundleProvider provider;

	private Localizer() {
	}

	private static BundleProvider getProvider() {
		BundleProvider result = provider;
		if (result == null) {
			synchronized (Localizer.class) {
				result = provider;
				if (result == null) {
					result = ServerState.getBridge().loadI18nBundle(Localizer.class.getClassLoader(),
							ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_DEFAULT));
					provider = result;
				}
			}
		}
		return result;
	}

	private static ResourceBundle getBundle(final Locale locale) {
		try {
			// A null locale (asked for while the locale classes are still being set up) reads the
			// English texts.
			return getProvider().getBundle(locale != null ? locale : Locale.US);
		} catch (MissingResourceException e) {
			LOG.warn("No text bundle for {}", locale);
			return null;
		}
	}

	/**
	 * The text in the given locale; a null locale means the current one.
	 */
	public static String translateTo(final String key, final Locale locale) {
		if (key == null || key.isEmpty()) {
			return key;
		}
		final ResourceBundle bundle = getBundle(locale == null ? I18n.getCurrentLocale() : locale);
		if (bundle == null || !bundle.containsKey(key)) {
			return key;
		}
		return BrandNames.INSTANCE.replaceBrandNames(bundle.getString(key));
	}

	public static String translate(final String key) {
		return translateTo(key, I18n.getCurrentLocale());
	}

	public static String get(final String key) {
		return translate(key);
	}

	public static String getString(final String key) {
		return translate(key);
	}

	public static boolean hasTranslation(final String key) {
		final ResourceBundle bundle = key == null ? null : getBundle(I18n.getCurrentLocale());
		return bundle != null && bundle.containsKey(key);
	}

	/**
	 * The text with {0}, {1}, ... replaced by the arguments in turn.
	 */
	public static String getString(final String key, final Object... args) {
		String text = translate(key);
		for (int i = 0; i < args.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return text;
	}

	/**
	 * The text with {0}, {1}, ... replaced by the arguments in turn.
	 */
	public static String getFormattedString(final String key, final String... args) {
		return getString(key, (Object[]) args);
	}
}
