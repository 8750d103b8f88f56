/*
 * Writes the trading mode string to Logon tradingMode through IniValue, passing l as its last
 * argument. It saves only when the file at entry loads.
 */
package obtator.jsetting;

final class SaveTradingMode implements Runnable {

    final String tradingMode;
    final String entry;

    SaveTradingMode(final String entry, final String tradingMode) {

        this.entry = entry;
        this.tradingMode = tradingMode;
    }

    public void run() {

        final IniFile ini = new IniFile();

        if (ini.load(entry)) {
            new IniValue(ini, "Logon", "tradingMode", "l").write(tradingMode);
            IniFile.save(ini, entry);
        }
    }
}
