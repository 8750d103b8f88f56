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

        // If not blocked, a failed load aborts and LocalApiPort is removed from IBGateway; if
        // blocked, from the section named by entry.
        if (!saveBlocked) {
            if (!ini.load(section)) {
                return;
            }

            ini = settings;

            section = "IBGateway";
        }

        ini.section(section).removeEntry("LocalApiPort");

        IniFile.save(settings, entry);
    }
}
