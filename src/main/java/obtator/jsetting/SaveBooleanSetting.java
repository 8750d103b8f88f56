/*
 * Writes one boolean under the given key in section ns of the settings file at IniFile's path. It
 * uses the passed IniFile object and saves only when the file loads.
 */
package obtator.jsetting;

class SaveBooleanSetting implements Runnable {

    final IniFile settings;
    final String key;
    final boolean value;

    SaveBooleanSetting(final IniFile settings, final String key, final boolean value) {
        this.settings = settings;
        this.key = key;
        this.value = value;
    }

    public void run() {
        final String entry = IniFile.getFilePath();
        if (settings.load(entry)) {
            new IniValue(settings, "ns", key, null).write(value);
            IniFile.save(settings, entry);
        }
    }
}
