/*
 * Stores the locale string in Logon Locale of the file at entry and saves. This happens only when
 * saving is allowed and the file loads.
 */
package obtator.jsetting;

final class SaveLocale implements Runnable {

    final String entry;
    final String locale;

    SaveLocale(final String entry, final String locale) {

        this.entry = entry;
        this.locale = locale;
    }

    public void run() {

        final boolean saveAllowed = IniFile.isSaveAllowed();

        final IniFile ini = new IniFile();

        final boolean loaded = ini.load(entry);

        if (saveAllowed && loaded) {
            ini.setValue("Logon", "Locale", locale);
            IniFile.save(ini, entry);
        }
    }
}
