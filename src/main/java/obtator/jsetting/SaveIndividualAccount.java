/*
 * Records whether the account is individual as Logon Individual, 1 for true and 0 for false, in
 * the file at IniFile's path. It saves only when the file loads.
 */
package obtator.jsetting;

final class SaveIndividualAccount implements Runnable {

    final boolean individual;

    SaveIndividualAccount(final boolean individual) {
        this.individual = individual;
    }

    public void run() {

        final boolean saveAllowed = IniFile.isSaveAllowed();

        final String entry = IniFile.getFilePath();

        final IniFile ini = new IniFile();

        if (ini.load(entry)) {
            int value = individual ? 1 : 0;

            if (saveAllowed) {
                value = individual ? 1 : 0;
            }

            ini.setInt("Logon", "Individual", value);
            IniFile.save(ini, entry);
        }
    }
}
