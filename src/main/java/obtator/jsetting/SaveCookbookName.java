/*
 * Writes the constructor's name to Communication cookbook in the file at IniFile's path and saves,
 * ignoring the load result and any save block.
 */
package obtator.jsetting;

final class SaveCookbookName implements Runnable {

    final String cookbookName;

    SaveCookbookName(final String entry) {
        this.cookbookName = entry;
    }

    public void run() {
        final String entry = IniFile.getFilePath();

        final IniFile ini = new IniFile();

        ini.load(entry);

        ini.setValue("Communication", "cookbook", cookbookName);

        IniFile.save(ini, entry);
    }
}
