/*
 * Stores the region string in Communication Region of the file at entry and saves. This happens
 * only when saving is allowed and the file loads.
 */
package obtator.jsetting;

final class SaveRegion implements Runnable {

    final String region;
    final String entry;

    SaveRegion(final String entry, final String region) {

        this.entry = entry;
        this.region = region;
    }

    public void run() {

        final boolean saveAllowed = IniFile.isSaveAllowed();

        final IniFile ini = new IniFile();

        final boolean loaded = ini.load(entry);

        if (saveAllowed && loaded) {
            ini.setValue("Communication", "Region", region);
            IniFile.save(ini, entry);
        }
    }
}
