/*
 * Keeps Communication useCookbook in the settings file in step with a CookbookMode's jtsIniValue.
 * It saves only when saving isn't blocked and the stored value actually changes.
 */
package obtator.jsetting;

import obtator.jutils.StringUtils;
import obtator.trader.common.url.CookbookMode;

final class SaveCookbookMode implements Runnable {

    final CookbookMode cookbookMode;

    SaveCookbookMode(final CookbookMode cookbookMode) {
        this.cookbookMode = cookbookMode;
    }

    public void run() {

        final boolean saveBlocked = IniFile.isSaveBlocked();

        final String entry = IniFile.getFilePath();

        final IniFile ini = new IniFile();

        ini.load(entry);

        final String entryName = "useCookbook";

        final String entryValue = ini.getValue("Communication", entryName);

        boolean save = false;

        // Writes the mode's value when it is not blank and differs, ignoring case, from the stored
        // one; for example, stored X with value x leaves save false.
        if (!saveBlocked
                && cookbookMode != null
                && !StringUtils.isBlank(cookbookMode.jtsIniValue())
                && !cookbookMode.jtsIniValue().equalsIgnoreCase(entryValue)) {

            ini.setValue("Communication", entryName, cookbookMode.jtsIniValue());
            save = true;
        }

        // A null mode, or a blank value while the file still holds one, removes the entry by
        // setting it to null.
        if (!saveBlocked && cookbookMode == null) {
            ini.setValue("Communication", entryName, null);
            save = true;
        } else if (!saveBlocked
                && StringUtils.isBlank(cookbookMode.jtsIniValue())
                && !StringUtils.isBlank(entryValue)) {
            ini.setValue("Communication", entryName, null);
            save = true;
        }

        if (!saveBlocked && save) {
            IniFile.save(ini, entry);
        }
    }
}
