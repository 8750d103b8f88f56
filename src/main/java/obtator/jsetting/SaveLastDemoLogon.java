/*
 * Writes Logon LastDemoLogon as true or false through IniFile.writeSetting, but only when the
 * value differs from IniFile.getLastDemoLogon.
 */
package obtator.jsetting;

final class SaveLastDemoLogon implements Runnable {

    final boolean demoLogon;

    SaveLastDemoLogon( boolean demoLogon) {
        this.demoLogon = demoLogon;
    }

    public void run() {
        if (demoLogon != IniFile.getLastDemoLogon()) {
            IniFile.writeSetting("Logon", "LastDemoLogon", Boolean
                    .toString(demoLogon));
        }
    }
}
