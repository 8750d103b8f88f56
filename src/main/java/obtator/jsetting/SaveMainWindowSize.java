/*
 * Stores a Dimension's width and height as IBGateway MainWindow.Width and MainWindow.Height. It
 * reloads the passed IniFile from entry first and saves back to entry only when saving isn't
 * blocked and the load succeeded.
 */
package obtator.jsetting;

import java.awt.Dimension;

class SaveMainWindowSize implements Runnable {

    final IniFile settings;
    final String entry;
    final Dimension size;

    SaveMainWindowSize(final IniFile settings, final String entry, final Dimension size) {

        this.settings = settings;
        this.entry = entry;
        this.size = size;
    }

    public void run() {

        final boolean saveBlocked = IniFile.isSaveBlocked();

        final boolean loaded = settings.load(entry);

        if (!saveBlocked && loaded) {
            settings.setInt("IBGateway", "MainWindow.Width", size.width);
            settings.setInt("IBGateway", "MainWindow.Height", size.height);
            IniFile.save(settings, entry);
        }
    }
}
