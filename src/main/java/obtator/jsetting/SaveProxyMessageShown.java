/*
 * Marks the proxy message as shown by writing 1 to Logon displayedproxymsg in the file at entry.
 * It saves only when saving isn't blocked and the file loads.
 */
package obtator.jsetting;

final class SaveProxyMessageShown implements Runnable {

    final String entry;

    SaveProxyMessageShown(final String entry) {
        this.entry = entry;
    }

    public void run() {

        final IniFile ini = new IniFile();

        final boolean saveBlocked = IniFile.isSaveBlocked();

        final boolean loaded = ini.load(entry);

        if (!saveBlocked && loaded) {
            ini.setValue("Logon", "displayedproxymsg", String.valueOf(1));
            IniFile.save(ini, entry);
        }
    }
}
