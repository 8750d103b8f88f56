/*
 * Writes the given IniFile to the given path when run, without loading it or checking anything
 * first.
 */
package obtator.jsetting;

class FlushSettings implements Runnable {

    final IniFile settings;
    final String entry;

    FlushSettings(final IniFile settings, final String entry) {
        this.settings = settings;
        this.entry = entry;
    }

    public void run() {
        IniFile.save(settings, entry);
    }
}
