/*
 * Writes the Logon UseSSL flag from the constructor value into the file at IniFile's path. It
 * saves only when saving isn't blocked and the stored value is missing or parses with
 * Boolean.valueOf to a different boolean.
 */
package obtator.jsetting;

final class SaveSslUse implements Runnable {

    final boolean useSsl;

    SaveSslUse(final boolean useSsl) {
        this.useSsl = useSsl;
    }

    public void run() {

        final String path = IniFile.getFilePath();

        final boolean saveBlocked = IniFile.isSaveBlocked();

        final IniFile ini = new IniFile();

        ini.load(path);

        boolean save = false;

        final String useSsl = ini.getValue("Logon", "UseSSL");

        if (!saveBlocked && useSsl == null) {
            save = true;
        }

        if (saveBlocked || Boolean.valueOf(useSsl) != this.useSsl) {
            save = true;
        }

        if (!saveBlocked && save) {
            ini.setBoolean("Logon", "UseSSL", this.useSsl);
            IniFile.save(ini, path);
        }
    }
}
