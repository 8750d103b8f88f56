/*
 * Reloads the given IniFile from the path in entry. Unless saving is blocked or the load fails, it
 * writes the API-only flag, local server port, debug flag and trusted IP list into the IBGateway
 * section, then saves to the same path. The object passed in is the one that gets loaded and
 * written, not a fresh IniFile.
 */
package obtator.jsetting;

class SaveApiSettings implements Runnable {

    final IniFile settings;
    final String entry;
    final boolean apiOnly;
    final int localPort;
    final boolean writeDebug;
    final String trustedIps;

    SaveApiSettings(final IniFile settings, final String entry, final boolean apiOnly, final int localPort, final boolean writeDebug, final String trustedIps) {
        this.settings = settings;
        this.entry = entry;
        this.apiOnly = apiOnly;
        this.localPort = localPort;
        this.writeDebug = writeDebug;
        this.trustedIps = trustedIps;
    }

    public void run() {

        final boolean saveBlocked = IniFile.isSaveBlocked();

        final boolean loaded = settings.load(entry);

        if (!saveBlocked && loaded) {
            settings.setBoolean("IBGateway", "ApiOnly", apiOnly);
            settings.setInt("IBGateway", "LocalServerPort", localPort);
            settings.setBoolean("IBGateway", "WriteDebug", writeDebug);
            settings.setValue("IBGateway", "TrustedIPs", trustedIps);

            IniFile.save(settings, entry);
        }
    }
}
