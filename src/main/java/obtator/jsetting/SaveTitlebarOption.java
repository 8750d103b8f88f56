/*
 * Stores the enabled flag under the Logon key that IniFile.resolveKey gives for os_titlebar in the
 * file at entry. It saves only when saving is allowed and the file loads.
 */
package obtator.jsetting;

final class SaveTitlebarOption implements Runnable {

    final String entry;
    final boolean enabled;

    SaveTitlebarOption(final String entry, final boolean enabled) {

        this.entry = entry;
        this.enabled = enabled;
    }

    public void run() {

        final boolean saveAllowed = IniFile.isSaveAllowed();

        final IniFile ini = new IniFile();

        final boolean loaded = ini.load(entry);

        if (saveAllowed && loaded) {
            ini.setBoolean("Logon", IniFile.resolveKey("os_titlebar"), enabled);
            IniFile.save(ini, entry);
        }
    }
}
