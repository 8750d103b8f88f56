/*
 * Clears the lan entry in the Communication section of the settings file at IniFile's path. It
 * saves the file only when saving isn't blocked and the entry holds text.
 */
package obtator.jsetting;

import obtator.jutils.StringUtils;

final class ClearLanSetting implements Runnable {

    public void run() {

        final boolean saveBlocked = IniFile.isSaveBlocked();

        final String name = IniFile.getFilePath();

        final IniFile ini = new IniFile();

        ini.load(name);

        final String lan = ini.getValue("Communication", "lan");

        if (!saveBlocked && !StringUtils.isBlank(lan)) {
            ini.setValue("Communication", "lan", null);
            IniFile.save(ini, name);
        }
    }
}
