/*
 * When saving is allowed and the file at entry loads, replaces its demo section with the
 * LoginSource's entries under keys 1, 2, 3 and so on, then saves.
 */
package obtator.jsetting;

import obtator.jclient.login.LoginSource;

final class SaveDemoEntries implements Runnable {

    final LoginSource loginSource;
    final String entry;

    SaveDemoEntries(final String entry, final LoginSource loginSource) {

        this.entry = entry;
        this.loginSource = loginSource;
    }

    public void run() {

        final boolean saveBlocked = IniFile.isSaveBlocked();

        final IniFile ini = new IniFile();

        final boolean loaded = ini.load(entry);

        int next = loaded ? 1 : 0;

        if (!saveBlocked) {
            if (!loaded) {
                return;
            }

            // Removing the section first drops old keys beyond the new count; next is reset so the
            // first key written is 1.
            ini.remove("demo");

            next = 0;
        }

        for (final String nextString : loginSource.getEntries()) {
            ini.setValue("demo", ++next + "", nextString);
            if (saveBlocked) {
                return;
            }
        }

        if (!saveBlocked) {
            IniFile.save(ini, entry);
        }
    }
}
