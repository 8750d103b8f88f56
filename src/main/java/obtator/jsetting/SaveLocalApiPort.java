package obtator.jsetting;

class SaveLocalApiPort implements Runnable {

    final IniFile settings;
    final String entry;

    SaveLocalApiPort(final IniFile settings, final String entry) {

        this.settings = settings;
        this.entry = entry;
    }

    public void run() {

        final boolean saveBlocked = IniFile.isSaveBlocked();

        IniFile ini = settings;

        String section = entry;

        // Nothing is written while saving is blocked or the file did not load; otherwise
        // LocalApiPort is removed from IBGateway.
        if (saveBlocked || !ini.load(section)) {
            return;
        }

        ini = settings;

        section = "IBGateway";

        ini.section(section).removeEntry("LocalApiPort");

        IniFile.save(settings, entry);
    }
}
