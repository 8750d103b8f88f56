package obtator.jclient.login;

import java.io.File;

import obtator.jsetting.AppSettings;
import obtator.jutils.StringUtils;

/**
 * Finds the settings a user already has on this machine: the user's directory under the settings
 * directory.
 */
public final class SettingsLocator {
    private SettingsLocator() {
    }

    public static boolean hasSettings(final String userName) {
        final String dir = AppSettings.getSettingsDir();
        if (StringUtils.isEmpty(userName) || dir == null) {
            return false;
        }
        return new File(dir, LoginUtils.getSectionName(userName)).isDirectory();
    }
}
