/*
 * Maps locale names, taken from the locale_to_use system property or passed in, to Locale objects
 * through a lower-case alias table built once in the static initializer. Unknown names fall back
 * to US or to a parsed locale. The current locale is read from the property on every call rather
 * than cached, and a change in the property value is logged. Helpers classify locales as CJK,
 * Chinese or right-to-left and convert locales back to alias names or language codes.
 */
package obtator.ji18n;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

public class I18n {

	public static final String JAPANESE_CODE = "ja";
	public static final String JAPAN_CODE = "jp";
	protected static final String CHINESE_CODE = "zh";

	public static final Locale US_LOCALE = Locale.US;
	public static final Locale ARABIC_LOCALE = Locale.forLanguageTag("ar");
	public static final Locale HEBREW_LOCALE = Locale.forLanguageTag("iw");
	public static final Locale DEFAULT_LOCALE = US_LOCALE;
	/**
	 * The locale numbers are formatted in.
	 */
	public static Locale defaultLocale = US_LOCALE;
	public static final String LOCALE_PROPERTY = "locale_to_use";
	public static final String LOCALE_LOG_PREFIX = "LOCALE: ";
	/**
	 * Keys are lower-cased alias names, and several keys may map to one locale, such as jp and ja.
	 */
	public static final Map<String, Locale> localeAliases = new HashMap<>();
	/**
	 * Property value seen on the previous load, used only to decide whether to log a change.
	 */
	private static String lastLocaleProperty = null;


	static {
		// Runs after localeAliases is initialized, because static initializers run in text order.
		initLocaleAliases();
	}

	public static boolean isUsLocale() {
		// Also true when the property is unset or names no alias, since lookup falls back to US.
		return getCurrentLocale().equals(US_LOCALE);
	}

	public static boolean isCjkLocale() {
		return isCjkLocale(getCurrentLocale());
	}

	public static boolean isChineseLocale() {
		return isChineseLocale(getCurrentLocale());
	}

	public static boolean isArabicOrHebrew(Locale loc) {
		return ARABIC_LOCALE.equals(loc) || HEBREW_LOCALE.equals(loc);
	}

	public static String getFontName(Locale loc) {
		return isCjkLocale(loc) ? "Dialog" : "Verdana";
	}

	public static boolean isCjkLocale(Locale loc) {
		if (loc != null) {
			if (StringUtils.equals(CHINESE_CODE, loc.getLanguage()))
				return true;
			if (StringUtils.equals(JAPANESE_CODE, loc.getLanguage()))
				return true;
		}
		return false;
	}

	public static boolean isChineseLocale(Locale loc) {
		if (loc != null) {
			if (StringUtils.equals(CHINESE_CODE, loc.getLanguage()))
				return true;
		}
		return false;
	}

	public static boolean isUsLocaleName(String aliasString) {
		// A null or unregistered name also counts as US.
		return US_LOCALE.equals(findLocale(aliasString, US_LOCALE));
	}

	public static Locale getCurrentLocale() {
		return loadCurrentLocale(true);
	}

	public static Locale loadCurrentLocale(boolean logIfChanged) {
		final String localeProperty = System.getProperty(LOCALE_PROPERTY);
		Locale loc = findLocale(localeProperty, US_LOCALE);
		// While the property stays unset, lastLocaleProperty stays null, so this branch runs and
		// logs on every call.
		if (lastLocaleProperty == null || !lastLocaleProperty.equals(localeProperty)) {
			lastLocaleProperty = localeProperty;
			if (logIfChanged) {
				Logger l = LogManager.getLogger(I18n.class);
				l.info(LOCALE_LOG_PREFIX + "Property " + LOCALE_PROPERTY + "=" + localeProperty + " JTS Locale=" + loc.toString()
						+ "  country=" + loc.getDisplayCountry() + "  variant=" + loc.getVariant());
			}
		}
		return loc;
	}

	public static Locale parseLocale(String localeString) {
		Locale loc = findLocale(localeString, null);
		// An unknown name becomes a locale with that string as its language, e.g. "sv" gives
		// language "sv" and no country; "en_US" gives language "en" and country "US".
		if (loc == null) {
			final int sep = localeString.indexOf('_');
			loc = sep > 0 ? new Locale(localeString.substring(0, sep), localeString.substring(sep + 1))
					: new Locale(localeString);
		}
		return loc;
	}

	public static Locale findLocale(String name, Locale dflt) {
		Locale loc = null;
		if (name != null) {
			// Lower-casing matches the stored keys, so ZH_cn finds the zh_cn entry.
			loc = localeAliases.get(name.toLowerCase());
		}
		if (loc == null) {
			loc = dflt;
		}
		return loc;
	}

	// returns array of available locales
	public static Locale[] getAvailableLocales() {
		Set<Locale> list = new HashSet<>(localeAliases.values());    // eliminates duplicates
		// Adds the JVM default locale, which the set collapses if it is already registered; the
		// array order is unspecified.
		list.add(Locale.getDefault());
		return list.toArray(new Locale[0]);
	}

	public static String getLanguageCode(Locale locale) {
		if (locale == null)
			return null;
		final String language = locale.getLanguage();
		// Only Chinese keeps its country, since zh_CN and zh_TW differ: SIMPLIFIED_CHINESE gives
		// zh_CN, while Locale.GERMANY gives de.
		return language.equals(CHINESE_CODE)
				? locale.getLanguage() + '_' + locale.getCountry()
				: locale.getLanguage();
	}

	/**
	 * The name a locale has in locales.xml and in the locale_to_use property: language and country
	 * when that pair is a known name (zh_CN, pt_BR), else the language when that is known (de),
	 * else the full locale (en_US).
	 */
	public static String toCode(Locale locale) {
		final String withCountry = locale.getLanguage() + "_" + locale.getCountry();
		// The pair must be a key that maps back to this same locale; Locale.FRENCH has no country
		// and skips to the language check.
		if (!locale.getCountry().isEmpty() && locale.equals(localeAliases.get(withCountry.toLowerCase()))) {
			return withCountry;
		}
		// Only the key is checked, not its locale: a German locale with country AT still yields
		// de, while Chinese with country HK has no zh key and yields zh_HK.
		if (localeAliases.containsKey(locale.getLanguage())) {
			return locale.getLanguage();
		}
		return locale.toString();
	}

	private static void initLocaleAliases() {
		// locale aliases list
		registerLocale("Germany", Locale.GERMANY);
		registerLocale("de", Locale.GERMANY);
		registerLocale("zh_CN", Locale.SIMPLIFIED_CHINESE);
		registerLocale("zh_TW", Locale.TRADITIONAL_CHINESE);
		registerLocale("et", new Locale("et", "EE"));    // Estonia
		registerLocale("lt", new Locale("lt", "LT"));    // Lithuania
		registerLocale("fr", Locale.FRENCH);
		registerLocale("pl", new Locale("pl", "PL"));
		registerLocale("ru", new Locale("ru", "RU"));    // Russia
		registerLocale("hu", new Locale("hu", "HU"));        // Hungary
		registerLocale("es", new Locale("es", "ES"));
		registerLocale(JAPAN_CODE, Locale.JAPAN);
		// Both the country-style code and the language code resolve to the same Japanese locale.
		registerLocale(JAPANESE_CODE, Locale.JAPAN);
		registerLocale("it", Locale.ITALY);
		registerLocale("sl", new Locale("sl", "SL"));
		registerLocale("nl", new Locale("nl", "NL"));    // Netherlands
		registerLocale("cs", new Locale("cs", "CZ"));    // Czech Republic
		registerLocale("pt", new Locale("pt", "PT"));    // Portugal
		registerLocale("pt_BR", new Locale("pt", "BR")); // Brazil
		registerLocale("tr", new Locale("tr", "TR"));    // Turkish
	}

	/**
	 * A later call with a key equal ignoring case replaces the earlier entry.
	 */
	private static void registerLocale(String localeString, Locale locale) {
		// keys are stored in lower case
		localeAliases.put(localeString.toLowerCase(), locale);
	}
}
