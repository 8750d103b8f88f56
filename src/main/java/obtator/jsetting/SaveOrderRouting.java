/*
 * Stores the order-routing host and port in the IBGateway section of the settings file at
 * IniFile's path. It saves only when saving isn't blocked and the file loads.
 */
package obtator.jsetting;

final class SaveOrderRouting implements Runnable {

    final String orderRoutingHost;
    final int orderRoutingPort;

    SaveOrderRouting(final String orderRoutingHost, final int orderRoutingPort) {

        this.orderRoutingHost = orderRoutingHost;
        this.orderRoutingPort = orderRoutingPort;
    }

    public void run() {

        final boolean saveBlocked = IniFile.isSaveBlocked();

        final String path = IniFile.getFilePath();

        // saveAllowed is just the negation of the block flag read above.
        final boolean saveAllowed = !saveBlocked;

        final IniFile ini = new IniFile();

        final boolean loaded = ini.load(path);

        if (saveAllowed && loaded) {
            ini.setValue("IBGateway", "RemoteHostOrderRouting", orderRoutingHost);
            ini.setInt("IBGateway", "RemotePortOrderRouting", orderRoutingPort);

            IniFile.save(ini, path);
        }
    }
}
