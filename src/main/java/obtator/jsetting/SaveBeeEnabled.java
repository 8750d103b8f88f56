/*
 * Sets the Logon beeEnabled flag in the settings file at IniFile's path and saves it, even when
 * the load returned false.
 */
package obtator.jsetting;

final class SaveBeeEnabled implements Runnable {

    final boolean beeEnabled;

    SaveBeeEnabled(final boolean beeEnabled) {
        this.beeEnabled = beeEnabled;
    }

    public void run() {
        final String entry = IniFile.getFilePath();

        final IniFile ini = new IniFile();

        ini.load(entry);

        ini.setBoolean("Logon", "beeEnabled", beeEnabled);

        IniFile.save(ini, entry);
    }
}
