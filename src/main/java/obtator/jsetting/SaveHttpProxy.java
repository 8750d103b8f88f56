/*
 * Stores the HTTP proxy host, port and no-internet flag in the Communication section of the file
 * at entry, then saves. This happens only when saving is allowed and the file loads.
 */
package obtator.jsetting;

final class SaveHttpProxy implements Runnable {

    final String entry;
    final String proxyHost;
    final int proxyPort;
    final boolean noInternet;

    SaveHttpProxy(final String entry, final String proxyHost, final int proxyPort, final boolean noInternet) {

        this.entry = entry;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.noInternet = noInternet;
    }

    public void run() {
        final IniFile ini = new IniFile();

        final boolean saveAllowed = IniFile.isSaveAllowed();

        final boolean loaded = ini.load(entry);

        if (saveAllowed && loaded) {

            // The writes go through IniFile's static saveString, saveInt and saveBoolean helpers,
            // given an empty string, 0 and false as their last argument.
            IniFile.saveString(ini, "Communication", "HttpProxyHost", this.proxyHost, "");
            IniFile.saveInt(ini, "Communication", "HttpProxyPort", this.proxyPort, 0);
            IniFile.saveBoolean(ini, "Communication", "NoInternet", this.noInternet, false);

            IniFile.save(ini, entry);
        }
    }
}
