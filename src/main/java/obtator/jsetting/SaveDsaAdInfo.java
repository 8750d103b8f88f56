/*
 * Stores the user's ad info in Logon dsaAdInfo of the file at IniFile's path and saves. It then
 * clears the user's pending flag.
 */
package obtator.jsetting;

import obtator.jclient.LoginUser;

final class SaveDsaAdInfo implements Runnable {

    final LoginUser loginUser;

    SaveDsaAdInfo(final LoginUser loginUser) {
        this.loginUser = loginUser;
    }

    public void run() {
        final String entry = IniFile.getFilePath();

        final IniFile ini = new IniFile();

        ini.load(entry);

        ini.setValue("Logon", "dsaAdInfo", loginUser.getAdInfo());

        IniFile.save(ini, entry);

        loginUser.setAdInfoPending(false);
    }
}
