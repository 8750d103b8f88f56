/*
 * Writes a long as its decimal text under the given key in the settings section of the file at
 * IniFile's path. It uses the passed IniFile object and saves only when the file loads.
 */
package obtator.jsetting;

class SaveLongSetting implements Runnable {

    final IniFile settings;
    final String key;
    final long value;

    SaveLongSetting(final IniFile settings, final String key, final long value) {
        this.settings = settings;
        this.key = key;
        this.value = value;
    }

    public void run() {
        final String entry = IniFile.getFilePath();
        if (settings.load(entry)) {
            new IniValue(settings, "settings", key, null).write(value + "");
            IniFile.save(settings, entry);
        }
    }
}
