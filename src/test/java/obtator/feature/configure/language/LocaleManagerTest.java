/*
 * Builds a minimal locales.jar in a temporary install directory, makes LocaleManager load it, and
 * checks that a saved choice of "de" becomes the current locale. A second test checks that an
 * unlisted saved locale falls back to I18n's default. LocaleManager keeps static state: a
 * once-per-run loaded flag, which the first test resets by reflection. I18n's locale system
 * property is cleared after each test.
 */
package obtator.feature.configure.language;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obtator.ji18n.I18n;
import obtator.jsetting.IniFile;

class LocaleManagerTest {

    @TempDir
    Path installDir;

    /** The job: the languages of locales.jar are loaded at the start and the saved choice is applied. */
    @Test
    void savedLocaleFromLocalesJarIsApplied() throws Exception {
        Path jars = Files.createDirectories(installDir.resolve("jars"));
        // The jar holds two entries: locales.xml, which lists one verified locale de with country
        // DE, and a text resource file with one key.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jars.resolve("locales.jar").toFile()))) {
            zip.putNextEntry(new ZipEntry("locales.xml"));
            zip.write(("<root><SupportedLocale><name>de</name><verified>true</verified>"
                    + "<ArString varName=\"countries\"><String>DE</String></ArString></SupportedLocale></root>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("text/LocaleRes.properties"));
            zip.write("Apply=Apply\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // Points installDir at the temporary folder that holds jars/locales.jar.
        System.setProperty("installDir", installDir.toString());
        try {
            // loadLocales reads locales.jar only once per run; the start (other tests) may have
            // done so already.
            Field loaded = LocaleManager.class.getDeclaredField("localesLoaded");
            loaded.setAccessible(true);
            // The field is static, so the target object is null.
            loaded.setBoolean(null, false);
            LocaleManager.loadLocales();
            assertNotNull(LocaleManager.getSupportedLocale("de"));
            assertNotNull(LocaleManager.getFlag("de"));

            Path ini = installDir.resolve("jts.ini");
            // An ini file with CRLF line ends whose Logon section saves Locale=de.
            Files.write(ini, "[Logon]\r\nLocale=de\r\n".getBytes());
            IniFile settings = new IniFile();
            settings.load(ini.toString());
            LocaleManager.chooseLocale(true, settings, new Properties());

            assertEquals("de", System.getProperty(I18n.LOCALE_PROPERTY));
            // Language de with the listed country DE gives Locale.GERMANY.
            assertEquals(Locale.GERMANY, I18n.getCurrentLocale());
        } finally {
            // Cleared in finally so that a failed assertion does not leave the install directory
            // or the locale set for other tests.
            System.clearProperty("installDir");
            System.clearProperty(I18n.LOCALE_PROPERTY);
        }
    }

    /** A saved locale that locales.jar does not list falls back to the default, not to the argument. */
    @Test
    void unknownSavedLocaleFallsBackToDefault() throws Exception {
        Path ini = installDir.resolve("jts.ini");
        // xx is not listed by any locales.jar in this run.
        Files.write(ini, "[Logon]\r\nLocale=xx\r\n".getBytes());
        IniFile settings = new IniFile();
        settings.load(ini.toString());
        Properties args = new Properties();
        // The argument asks for de, but the expected result is still the default, so the argument
        // does not win over a saved locale that is not supported.
        args.setProperty("locale", "de");
        try {
            LocaleManager.chooseLocale(true, settings, args);
            // Compared through the default locale's code, the same form as the property holds.
            assertEquals(I18n.toCode(I18n.DEFAULT_LOCALE), System.getProperty(I18n.LOCALE_PROPERTY));
        } finally {
            System.clearProperty(I18n.LOCALE_PROPERTY);
        }
    }
}
