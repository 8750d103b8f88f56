package obtator.jclient.login;

import java.io.File;

import obtator.jsetting.AppSettings;

/**
 * Resolves a configured path: a relative path is taken relative to the settings directory.
 */
public final class PathResolver {
    private PathResolver() {
    }

    public static String resolvePath(final String path) {
        if (path == null) {
            return AppSettings.getSettingsDir();
        }
        final File file = new File(path);
        if (file.isAbsolute() || AppSettings.getSettingsDir() == null) {
            return file.getPath();
        }
        return new File(AppSettings.getSettingsDir(), path).getPath();
    }
}
