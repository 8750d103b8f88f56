/*
 * Stores the entries string in Logon beeEntries of the settings file, encoding its bytes with
 * ByteUtils before writing. Nothing is written when the file fails to load.
 */
package obtator.jsetting;

import obtator.jauthentication.ByteUtils;
import obtator.jutils.StringUtils;

final class SaveBeeEntries implements Runnable {

    final String entries;

    SaveBeeEntries(final String entries) {
        this.entries = entries;
    }

    public void run() {

        final IniFile ini = new IniFile();

        final String entry = IniFile.getFilePath();

        if (ini.load(entry)) {
            new IniValue(ini, "Logon", "beeEntries", null).write(ByteUtils.encodeBytes(StringUtils.toBytes(entries)));
            IniFile.save(ini, entry);
        }
    }
}
