/*
 * Keeps the client's locale resources in step with a locales.jar archive and picks which locale
 * the client runs in. loadLocales optionally downloads and verifies the jar, then loadResources
 * reads locales.xml into the supported-locale map, builds flag icons per country, and registers
 * one ResourceBundle per supported locale with LocaleDictionary. chooseLocale tries the ini file,
 * then program arguments, then the OS locale, and records the winner in the locale_to_use system
 * property. getSupportedLocales and getFlag assert that loadLocales ran first, because all maps
 * are static and shared and are filled only there.
 */
package obtator.feature.configure.language;

import feature.configure.language.SupportedLocale;
import feature.configure.language.SupportedLocales;
import feature.configure.language.SupportedLocaleParser;

import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;

import jclient.ClientConfig;
import jutils.ArString;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.ji18n.I18n;
import obtator.jclient.login.LoginSession;
import obtator.jsetting.AppSettings;
import obtator.jsetting.IniFile;
import obtator.jsetting.IniValue;
import obtator.jutils.ArchiveTask;
import obtator.jutils.FileUtils;
import obtator.jutils.UrlCreator;
import obtator.jutils.HttpRequest;
import obtator.jutils.StringUtils;
import obtator.jutils.AppLog;
import obtator.trader.common.url.UrlBase;

/**
 * Manages the set of supported locales and related resources.
 */

public class LocaleManager {

	/**
	 * getLogger() with no argument names the logger after the calling class, LocaleManager.
	 */
	private static final Logger LOG = LogManager.getLogger();

	/**
	 * The operating system locale, determined from Locale.getDefault(),
	 * according to the regional settings of the OS.
	 */

    private static final Locale systemLocale = Locale.getDefault();

    /**
     * Non-null on the normal path: the guarded branches of the language dialog and the archive
     * task run only then.
     */
    private static int[] guard = new int[1];

    /**
     * Hands out the shared array itself, so a caller that writes into it changes the value every
     * other holder sees.
     */
    public static int[] getGuard() {
        return guard;
    }

    /**
     * Replaces the shared array reference; holders of the previous array keep the old one.
     */
    public static void setGuard(int[] newGuard) {
        guard = newGuard;
    }

    private static final String LOCALE_KEY = "locale";

    public static final String LOCALES_JAR = "locales.jar";
	protected static final String CONFIRMED_TRANSLATIONS_KEY = "ConfirmedTranslations";
	protected static final String SEPARATOR = ";";

	/**
	 * A LinkedHashMap keeps the order entries were read from locales.xml, so getSupportedLocales
	 * returns them in that order; keys are the locale names from the XML.
	 */
	private static final Map<String, SupportedLocale> supportedLocales = new LinkedHashMap<>();
	/**
	 * Keys are upper-cased country codes, matching the upper-casing done in getFlag.
	 */
	private static final Map<String, ImageIcon> flagIcons = new HashMap<>();
	/**
	 * Set on the first loadLocales call and never cleared, so later calls reload only when a
	 * download actually updated the jar.
	 */
	private static boolean localesLoaded;
	/**
	 * After loadLocales this points at the local jar file, and wrapClassLoader builds its loader
	 * from it.
	 */
	private static URL localesUrl;
	
	/**
	 * Prefers <installDir>/jars; without an install directory it falls back to <settingsDir>/jars
	 * and logs a warning.
	 */
	private static File getJarsDir() {
		String installDir = ClientConfig.getInstallDir();
		if (StringUtils.isNotEmpty(installDir)) {
			return new File(installDir, "jars");
		}
		File dir = new File(AppSettings.getSettingsDir(), "jars");
		LOG.warn("The locales jar directory resolved to '{}' ('installDir' system property is not set).", 
			dir.getAbsolutePath());
		return dir;
	}

	private static File getLocalesJarFile() {
		return new File(getJarsDir(), LOCALES_JAR);
	}

    /**
     * Throwing here also blocks subclasses, whose constructors must call this one; every member is
     * static.
     */
    protected LocaleManager() {
        // should not be instantiated
        throw new AssertionError();
    }

    /**
     * Update locales.jar if an update source is configured, then load its resources
     * unless they were already loaded and nothing was updated.
     */
    public static void loadLocales() {

		// With no update source configured, loaded stays false and only the first call goes on to
		// load resources.
		boolean download = StringUtils.isNotEmpty(IniFile.getUpdateSource());
		boolean loaded = download
			? loadLocalesJar(getLocalesJarFile(), getLocalesUrl())
			: download; 

        // Skip the reload only when nothing new was downloaded and resources are already in
        // memory; the first call always loads.
        if (!loaded && localesLoaded) return;
        localesLoaded = true;

        setLocalesUrl(FileUtils.toUrl(getLocalesJarFile()));
        loadResources();
    }

    /**
     * Download the locales. Return <code>true</code> on success
     */
    protected static boolean loadLocalesJar(File localesJar, HttpRequest url) {

	    // Any exception, including download failure, is logged and reported as false so the
	    // existing jar keeps being used.
	    try {
	    	String localesJarFilePath = localesJar.getAbsolutePath();
		    ArchiveTask zipFile = new ZipArchive(localesJarFilePath);
		    FileUtils.download(url, localesJarFilePath, zipFile, FileUtils.DEFAULT_DOWNLOAD_MODE);

		    // Short-circuit: verify() runs only when the download changed the file, and either
		    // failure leaves the jar untouched.
		    boolean notUpdated = FileUtils.isNotUpdated(localesJarFilePath);
		    boolean unusable = notUpdated || !zipFile.verify();

            if (unusable) {
                if (localesJar.isFile()) {
                    String msg = String.format("unable to update %s, using existing version",
                        localesJar.getName());
                    AppLog.logMessage("LOCALE: " + msg);
                } else {
                    String msg = String.format("%s is missing and cannot update", localesJar.getName());
                    AppLog.logMessage("LOCALE: " + msg);
                }
                return false;
            }

	    	// The new archive takes effect only through apply(), so its result becomes the
	    	// method's return value.
	    	return zipFile.apply();
	    } catch (Exception e) {
            AppLog.logCatching(e);
            return false;
        }
    }

    protected static void setLocalesUrl(URL url) {
    	localesUrl = url;
    }

    /**
     * Returns null when no login session exists, which getLocalesUrl treats as no override.
     */
    protected static String getSetting(String settingKey) {
    	LoginSession session = AppSettings.getLoginSession();
    	return (session == null) ? null : session.getSetting(settingKey);
    }

    /**
     * Silently does nothing when there is no login session.
     */
    protected static void putSetting(String settingKey, String value) {
    	LoginSession session = AppSettings.getLoginSession();
    	if (session == null) return;
    	session.putSetting(settingKey, value);
    }

    /**
     * A session "Locale" setting of base gives base/locales.jar; otherwise the jar path is
     * resolved against the standard UrlBase.
     */
    public static HttpRequest getLocalesUrl() {
		String settingKey = "Locale";
		String baseUrl = getSetting(settingKey);
		LOG.debug("baseUrl={}", baseUrl);
		if (StringUtils.isNotEmpty(baseUrl)) {
			return new HttpRequest(baseUrl + "/" + LOCALES_JAR, 
				UrlCreator.CheckHbSitesToken.CHECK_HB_SITES);
		}
    	return UrlBase.forPath(LOCALES_JAR).toRequest();
    }

    /**
     * The new loader has defaultLoader as parent, so standard delegation tries the parent before
     * the locales jar; any failure returns defaultLoader unchanged.
     */
    public static ClassLoader wrapClassLoader(ClassLoader defaultLoader) {

        ClassLoader loader = defaultLoader;
        try {
            URL url = localesUrl;
            if (url != null) {
                loader = new URLClassLoader(new URL[]{url}, defaultLoader);
        	    AppLog.logInfo("LOCALE: created classloader " + loader + " with " + url
                        + ", parent: " + defaultLoader);
            }

        } catch (Exception e) {
        	AppLog.logCatchingMessage("LOCALE: could not create classloader", e);
        }

        return loader;
    }

	/**
	 * Reads key "Locale" in section "Logon", defaulting to the empty string when absent.
	 */
	private static String readLocaleSetting(IniFile iniFile) {

		IniValue localeSetting =
				new IniValue(iniFile, "Logon", "Locale", "");
		return localeSetting.getValue();
	}

	/**
     * Read the locale setting from the ini file.
     */

	public static String readSavedLocale() {

        // Null means either the ini file could not be loaded or reading it threw.
        try {
            IniFile gatewayIni = new IniFile();
            if (!gatewayIni.load(IniFile.getIniPath())) return null;
	        return readLocaleSetting(gatewayIni);

        } catch (Exception e) {
			AppLog.logCatching(e);
        }

        return null;
    }

	/**
     * Set the default locale to US.
     */
    public static void resetDefaultLocale() {
        // systemLocale is captured during class initialisation, before this can run, so the OS
        // locale used by chooseFromOs is not affected.
        Locale.setDefault(Locale.US);
    }

    /**
     * Select the locale to use from 1) ini file, 2) program argument, 3) OS
     */

    public static void chooseLocale(boolean useIni, IniFile ini, Properties args) {

        // Each source is tried only if the previous one did not select a locale; the default
        // locale is the last resort.
        boolean selected = useIni && chooseFromIni(ini);
        if (!selected) selected = chooseFromArguments(args);
        if (!selected) selected = chooseFromOs();
        if (!selected) {
        	setLocaleFromLocale(I18n.DEFAULT_LOCALE);
        }
    }

    private static boolean chooseFromIni(IniFile iniFile) {

		String saved = readLocaleSetting(iniFile);
        // An empty or missing setting lets the caller fall through to arguments.
        if (!StringUtils.isNotEmpty(saved)) return false;

		AppLog.logInfo("Locale from ini: " + saved);
		// An unusable ini value still ends the search: the default is applied and true is
		// returned, so arguments and the OS are not consulted.
		if (!applyLocale(saved, false)) {
			setLocaleFromLocale(I18n.DEFAULT_LOCALE);
		}
		return true;
    }

    private static boolean chooseFromArguments(Properties args) {

        // Without a "locale" property this source is skipped.
        if (!args.containsKey(LOCALE_KEY)) return false;
        String arg = args.getProperty(LOCALE_KEY);
		AppLog.logInfo("LOCALE: from argument: " + arg);
        return applyLocale(arg, false);
    }

    /**
     * Use the operating system locale if its translation is verified.
     */

    private static boolean chooseFromOs() {

		AppLog.logInfo("LOCALE: from OS: " + systemLocale);
    	// Only this path passes checkSupported=true, so an OS locale is used only when its
    	// translation is marked verified.
    	return applyLocale(I18n.toCode(systemLocale), true);
    }

    private static boolean applyLocale(String localeName, boolean checkSupported) {

        // The default locale's code is accepted at once without consulting supportedLocales, so it
        // works even if locales.jar never loaded.
        if (localeName != null && localeName.equals(I18n.toCode(I18n.DEFAULT_LOCALE))) {
        	setLocaleProperty(localeName);
        	return true;
        }

        SupportedLocale locale = getSupportedLocale(localeName);
        if (locale == null) {
        	AppLog.logInfo("LOCALE: " + localeName + ": not translated");
        	return false;
        }
        if (checkSupported && !locale.isVerified()) {
        	AppLog.logInfo("LOCALE: " + localeName + ": not verified");
        	return false;
        }
    	setLocaleProperty(localeName);
        return true;
    }

    /**
     * Persists the choice to the primary ini file and, when one exists, the secondary ini; it does
     * not change locale_to_use for the running session.
     */
    public static void setLocale(Locale currentLocale) {
		String localeCode = I18n.toCode(currentLocale);
		IniFile.writeLocale(IniFile.getIniPath(), localeCode);
		if (!IniFile.hasSecondaryIni()) {
			return;
		}
		IniFile.writeLocale(IniFile.getSecondaryIniPath(), localeCode);
    }

	/**
	 * Same file as getLocalesJarFile, returned as an absolute path string.
	 */
	private static String getLocalesJarPath() {
        return new File(getJarsDir(), LOCALES_JAR).getAbsolutePath();
    }

    private static URL getLocalesJarUrl() {
        try {
            return new File(getJarsDir(), LOCALES_JAR).toURI().toURL();
        } catch (MalformedURLException e) {
            // A null URL makes loadResources stop before loading dictionaries.
            return null;
        }
    }

    public static void setLocaleFromLocale(Locale locale) {
        setLocaleProperty(I18n.toCode(locale));
    }

    /**
     * Set the locale_to_use system property.
     */

    private static void setLocaleProperty(String localeString) {
        System.setProperty("locale_to_use", localeString);
    }

    /**
     * Returns a fresh array, so callers can change it without touching the internal map.
     */
    public static SupportedLocale[] getSupportedLocales() {
    	AppLog.assertWithMessage(localesLoaded, "LOCALE: should have checked locales.jar before looking for supported locales");
	    return supportedLocales.values().toArray(new SupportedLocale[0]);
    }

	/**
	 * The country code is upper-cased to match stored keys, so "fr" and "FR" find the same icon;
	 * it must not be null.
	 */
	public static ImageIcon getFlag(String localeCountry) {
    	AppLog.assertWithMessage(localesLoaded, "LOCALE: should have checked locales.jar before looking for country flag");
		return flagIcons.get(localeCountry.toUpperCase());
	}

    /**
     * Null or empty names return null instead of querying the map.
     */
    public static SupportedLocale getSupportedLocale(String name) {

        return StringUtils.isEmpty(name)
                ? null
                : supportedLocales.get(name);

    }

    private static void loadResources() {

        ZipFile localesJarFile = null;
        try {
            File localesJar = new File(getLocalesJarPath());
            boolean localesJarExists = localesJar.isFile();
            // A missing or zero-length jar leaves all maps as they were.
            if (localesJarExists &&  localesJar.length() > 0) {

                localesJarFile = new ZipFile(localesJar);
                loadSupportedLocales(localesJarFile);

                loadFlagImages(localesJarFile);

                URL localesJarUrl = getLocalesJarUrl();
                // Returning here still runs the finally block, which closes the zip file.
                if (localesJarUrl == null) return;

                // No parent is given, so the system class loader becomes the parent.
                URLClassLoader loader = new URLClassLoader(new URL[]{localesJarUrl });
                try {
                    loadDictionaries(loader);
                } finally {
                    FileUtils.closeQuietly(loader);
                }
            }

        } catch (Exception e) {
        	AppLog.logCatchingMessage("LOCALE: error loading resources from locales.jar", e);

        } finally {
	        FileUtils.closeQuietly(localesJarFile);
        }
    }

    private static void loadSupportedLocales(ZipFile localesJarFile) {

    	// Clearing first means a failed parse leaves no supported locales, which in turn makes
    	// loadFlagImages and loadDictionaries do nothing.
    	supportedLocales.clear();
    	try {
    		for (SupportedLocale locale : readLocalesXml(localesJarFile)) {
				supportedLocales.put(locale.getName(), locale);
		}
		AppLog.logInfo("LOCALE: " + String.format("loaded %s supported locales", supportedLocales.size()));
    	} catch (Exception e) {
    		AppLog.logCatchingMessage("LOCALE: error loading supported locales", e);
    	}
    }

    private static SupportedLocales readLocalesXml(ZipFile localesJarFile) throws Exception {
    	SupportedLocales locales = new SupportedLocales();
    	InputStream inputStream = null;
    	try {
    		// A jar without locales.xml makes getEntry return null and getInputStream throw;
    		// loadSupportedLocales catches and logs that.
    		inputStream = localesJarFile.getInputStream(localesJarFile.getEntry("locales.xml"));
    		SupportedLocaleParser.parseLocales(locales, inputStream);
    	} finally {
    		FileUtils.closeQuietly(inputStream);
    	}
		return locales;
	}

    private static void loadFlagImages(ZipFile localesJarFile) {

		// Old images are flushed before the map is cleared so their pixel data is released on
		// reload.
		for (ImageIcon imageIcon : flagIcons.values()) {
			// release the image data of the old icons
			imageIcon.getImage().flush();
		}
		flagIcons.clear();
		try {
			if (supportedLocales.isEmpty()) return;
			for (SupportedLocale locale : supportedLocales.values()) {
				ArString localeCountries = locale.getCountries();
				if (localeCountries == null || localeCountries.isEmpty()) continue;
				for (String country : localeCountries) {
					InputStream inputStream = null;
					try {
						// For country "us" this looks for images/mnTempFlag_US.png, then
						// images/mnTempFlag_US.gif.
						String flagImage = "images/" + "mnTempFlag" + "_" + country.toUpperCase();
						ZipEntry localsEntry = localesJarFile.getEntry(flagImage + ".png");
						if (localsEntry == null) {
							localsEntry = localesJarFile.getEntry(flagImage + ".gif");
						}
						if (localsEntry != null) {
							inputStream = localesJarFile.getInputStream(localsEntry);
							byte[] bytes = FileUtils.readBytes(inputStream);
							flagIcons.put(country.toUpperCase(), new ImageIcon(Toolkit
									.getDefaultToolkit().createImage(bytes)));
						} else {
							// A country without an image still gets an icon built from empty
							// bytes, so getFlag returns non-null for every listed country.
							AppLog.logInfo("LOCALE: missing flag image " + country.toUpperCase());
							flagIcons.put(country.toUpperCase(), new ImageIcon(Toolkit
									.getDefaultToolkit().createImage(new byte[0])));

						}
					} catch (IOException e) {
						// A read error affects only this country; the loop carries on with the
						// rest.
						AppLog.logCatchingMessage("LOCALE: error reading flag image "
								+ country.toUpperCase(), e);
					} finally {
						FileUtils.closeQuietly(inputStream);
					}
				}
			}
			AppLog.logInfo("LOCALE: " + String.format("loaded %s countries", flagIcons.size()));
		} catch (Exception e) {
			AppLog.logCatchingMessage("LOCALE: error loading flag images", e);
		}
	}

	private static void loadDictionaries(ClassLoader loader) {

        for (SupportedLocale supportedLocale : supportedLocales.values()) {
            // Each locale is looked up under base name text.LocaleRes; LocaleDictionary.register
            // only adds, so bundles from earlier loads stay unless replaced by the same code.
            Locale locale = I18n.parseLocale(supportedLocale.getName());
            try {
                LocaleDictionary.register(locale,
                        ResourceBundle.getBundle("text.LocaleRes", locale, loader));
            } 
	        catch (Exception e) {
	        	AppLog.logCatchingMessage("LOCALE: error loading locale selection dictionary for " + locale, e);
	        }
        }
    }

    /**
     * A non-empty ini setting wins over I18n's current locale, so a saved choice is reported even
     * before it is applied.
     */
    public static Locale getCurrentLocale() {

    	IniFile iniFile = new IniFile();
    	if (iniFile.load(IniFile.getIniPath())) {
    		String localeString = readLocaleSetting(iniFile);
    		if (StringUtils.isNotEmpty(localeString)) {
    			return I18n.parseLocale(localeString);
    		}
    	}
    	return I18n.getCurrentLocale();
    }

    /**
     * Prepend an entry for the locale to the confirmed translations setting.
     */
    public static void confirmTranslation(String name, boolean verified) {

    	// Without a login session nothing is recorded.
    	LoginSession session = AppSettings.getLoginSession();
    	if (session == null) return;
		String entries = session.getSetting(CONFIRMED_TRANSLATIONS_KEY);
		String newEntry = buildConfirmedEntry(name, verified);
		// New entries go first with ";" between, e.g. adding "de_DE/U" to "fr_FR/V" gives
		// "de_DE/U;fr_FR/V"; with no prior value the result ends in ";", and repeats are not
		// removed.
		session.putSetting(CONFIRMED_TRANSLATIONS_KEY, newEntry 
				+ SEPARATOR + StringUtils.nullToEmpty(entries));
    }

    public static String buildConfirmedEntry(String localeStr, boolean verified) {

    	// ("fr_FR", true) gives "fr_FR/V"; false gives "fr_FR/U".
    	return localeStr + '/' + (verified ? 'V' : 'U');
    }

    /**
     * Unknown, null or empty names count as not verified.
     */
    protected static boolean isVerified(String localeString) {

        SupportedLocale supportedLocale = getSupportedLocale(localeString);
        return supportedLocale != null && supportedLocale.isVerified();
    }
}
