package obtator.feature.configure.language;

import feature.configure.language.SupportedLocale;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import obtator.ji18n.I18n;

public class LocaleDictionary {

	/**
	 * Keyed by locale code; registering the same code again replaces the earlier bundle.
	 */
	private static Map<String, ResourceBundle> dictionaries = new HashMap<>();

    static void register(Locale locale, ResourceBundle dictionary) {

        dictionaries.put(I18n.toCode(locale), dictionary);
    }

    /**
     * Lookup the requested key in the language dictionary. If not found,
     * returns the original string passed in.
     *
     * @param locale The language selected
     * @param key    The key to be translated into the current language
     * @return The language-appropriate string for the key.
     */
    public static String getString(Locale locale, String key) {
        return lookup(locale, key, key);
    }

    /**
     * Lookup the requested key using the current dictionary language
     * and return that or the key if not found.
     */
    public static String translate(String key) {

        return translateOrDefault(key, key);
    }

    /**
     * Translate the input string to current locale or return the default string on lookup failure.
     */
    public static String translateOrDefault(String str, String defaultStr) {

        return lookup(I18n.getCurrentLocale(), str, defaultStr);
    }

    /**
     * Find the translation for the input key using the specified locale.
     */
    public static String lookup(Locale locale, String key, String defaultStr) {

        try {
            ResourceBundle dictionary = dictionaries.get(I18n.toCode(locale));
            // Falls back to the default locale's dictionary, and to defaultStr when neither is
            // registered.
            if (dictionary == null) {
            	dictionary = dictionaries.get(I18n.toCode(I18n.DEFAULT_LOCALE));
            }
	        if (dictionary == null) {
		        return defaultStr;
	        }
            return dictionary.getString(key);

        } catch (MissingResourceException e) {
            // A key missing from the chosen dictionary returns defaultStr; the default dictionary
            // is not tried for that key.
            return defaultStr;
        }
    }

	public static String getDictionaryKey(Locale systemLocale) {

		String key = systemLocale.getLanguage() + "_" + systemLocale.getCountry();
		// translate returns the key unchanged when no entry exists, so an equal result means there
		// is no language_country entry; for example, "fr_CA" falls back to translating "fr".
		boolean noDictionaryForLanguageAndCountry = key.equals(translate(key));
		if (noDictionaryForLanguageAndCountry) {
			key = translate(systemLocale.getLanguage());
		} else {
			key = translate(key);
		}
		return key;
	}

	public static String getLocaleTranslation(SupportedLocale supportedLocale) {
		String localeStr = supportedLocale.getName();
		return getString(I18n.parseLocale(localeStr), localeStr);
	}
}
