/*
 * Writes the palette name under the Logon key that IniFile.resolveKey gives for colorPalletName,
 * passing classic to IniValue. It saves only if the file at entry loads.
 */
package obtator.jsetting;

final class SaveColorPalette implements Runnable {

    final String entry;
    final String name;

    SaveColorPalette(final String entry, final String name) {
        this.entry = entry;
        this.name = name;
    }

    public void run() {

        final IniFile ini = new IniFile();

        if (ini.load(entry)) {
            new IniValue(ini, "Logon", IniFile.resolveKey("colorPalletName"), "classic").write(name);
            IniFile.save(ini, entry);
        }
    }
}
