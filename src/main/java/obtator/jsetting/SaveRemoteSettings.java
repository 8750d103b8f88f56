/*
 * Writes true or false under the Logon key that IniFile.resolveKey gives for useRemoteSettings. It
 * reloads the passed IniFile from settingName and saves back there only if the load succeeds.
 */
package obtator.jsetting;

class SaveRemoteSettings implements Runnable {

    final IniFile settings;
    final String settingName;
    final boolean remoteEnabled;

    SaveRemoteSettings(final IniFile settings, final String settingName, final boolean remoteEnabled) {

        this.settings = settings;
        this.settingName = settingName;
        this.remoteEnabled = remoteEnabled;
    }

    public void run() {
        if (settings.load(settingName)) {
            new IniValue(settings, "Logon", IniFile.resolveKey("useRemoteSettings"), null).write(remoteEnabled ? "true" : "false");
            IniFile.save(settings, settingName);
        }
    }
}
