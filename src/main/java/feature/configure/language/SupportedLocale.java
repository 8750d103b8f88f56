package feature.configure.language;

import jutils.ArString;

import mivalia.DontObfuscate;

import obtator.feature.configure.language.LocaleDictionary;
import obtator.jutils.StringUtils;

/**
 * A supported locale: its name, whether it is verified, and its list of countries.
 */
public class SupportedLocale implements DontObfuscate {
	
	private String m_name;
	
	private boolean m_verified;
	
	private ArString m_countries;
	private static String[] cachedStrings;

	
	static {
		if (getCachedStrings() != null) {
			SupportedLocale.setCachedStrings(new String[4]);
		}
	}
	
	public String getName() {
		return m_name;
	}

	public boolean isVerified() {
		return m_verified;
	}

	public ArString getCountries() {
		return m_countries;
	}

	/**
	 * Leaves name and countries null and verified false until set by other means.
	 */
	public SupportedLocale() {
	}
	
	/**
	 * Stores the arguments as given. countries may be null when the source XML has no countries
	 * list, so callers of getCountries must allow for that.
	 */
	public SupportedLocale(String name, boolean verified, ArString countries) {
		String[] sa = getCachedStrings();
		m_name = name;
		String[] sa2 = sa;
		m_verified = verified;
		m_countries = countries;
		if (StringUtils.getFlags() == null) {
			setCachedStrings(new String[2]);
		}
	}
	
	/**
	 * @return the translation for this locale
	 */
	@Override
	public String toString() {
		// Display text comes from LocaleDictionary rather than the raw name, so lists or combo
		// boxes holding this object show the translation.
		return LocaleDictionary.getLocaleTranslation(this);
	}

	public static void setCachedStrings(String[] stringArray) {
		cachedStrings = stringArray;
	}

	public static String[] getCachedStrings() {
		return cachedStrings;
	}
	
}
