/*
 * Sets the Communication ctciAutoEncrypt flag in the settings file at IniFile's path and saves it.
 * This happens only when saving isn't blocked and the file loaded.
 */
package obtator.jsetting;

final class SaveCtciAutoEncrypt implements Runnable {

    final boolean autoEncrypt;

    SaveCtciAutoEncrypt(final boolean autoEncrypt) {
        this.autoEncrypt = autoEncrypt;
    }

    public void run() {
        final boolean saveBlocked = IniFile.isSaveBlocked();

        final String entry = IniFile.getFilePath();

        final IniFile ini = new IniFile();

        final boolean loaded = ini.load(entry);

        if (!saveBlocked && loaded) {
            ini.setBoolean("Communication", "ctciAutoEncrypt", autoEncrypt);
            IniFile.save(ini, entry);
        }
    }
}
