/*
 * Stores a browser choice in the browser section of the file at location, under a key chosen by
 * the operating system, then saves. Nothing happens while saving is blocked or the load fails.
 */
package obtator.jsetting;

import obtator.jutils.StringUtils;

final class SaveBrowser implements Runnable {

    final String location;
    final String value;

    SaveBrowser(final String location, final String value) {

        this.location = location;
        this.value = value;
    }

    public void run() {

        final boolean saveBlocked = IniFile.isSaveBlocked();

        final IniFile ini = new IniFile();

        final boolean loaded = ini.load(location);

        // Each OS branch saves and returns, so a later check runs only if no earlier one matched.
        if (!saveBlocked && loaded && StringUtils.isLinux()) {
            ini.setValue("browser", "linux_browser", value);
            if (!saveBlocked) {
                IniFile.save(ini, location);
                return;
            }
        }

        if (!saveBlocked && loaded && StringUtils.isWindows()) {
            ini.setValue("browser", "win_browser", value);
            if (!saveBlocked) {
                IniFile.save(ini, location);
                return;
            }
        }

        if (!saveBlocked && loaded && StringUtils.isMacOs()) {
            ini.setValue("browser", "mac_browser", value);
            IniFile.save(ini, location);
            return;
        }

        if (!saveBlocked && loaded && StringUtils.isOtherOs()) {
            ini.setValue("browser", "mac_browser", value);
        }

        // Reached when no branch above returned; the file is saved once here.
        if (!saveBlocked && loaded) {
            IniFile.save(ini, location);
        }
    }
}
