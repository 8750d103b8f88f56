package jclient;

import java.util.concurrent.atomic.AtomicBoolean;

import obtator.AppContext;
import obtator.autoupdate.AutoUpdater;
import obtator.autoupdate.InstalledLaunchersRunningException;
import obtator.autoupdate.InstallerType;

final class AutoUpdateTask implements Runnable {
    final String[] args;
    final AtomicBoolean autoUpdateSkipped;

    AutoUpdateTask(final String[] args, final AtomicBoolean autoUpdateSkipped) {
        this.args = args;
        this.autoUpdateSkipped = autoUpdateSkipped;
    }

    @Override
    public void run() {
        final String s = ClientConfig.getStoredValue();
        AppContext.initialize(this.args);
        Launcher.initialize();
        String s2 = s;
        if (s2 == null || !InstallerType.getInstance().isInstall4jUpdatable()) {
            return;
        }
        try {
            AutoUpdater.checkForUpdateWithRetry();
        }
        catch (InstalledLaunchersRunningException ex) {
            Launcher.getLogger().error("Auto-update was not performed (other launchers were detected).");
            this.autoUpdateSkipped.set(true);
        }
    }
}
