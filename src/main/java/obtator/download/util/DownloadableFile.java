package obtator.download.util;

import java.io.File;
import java.net.URL;

/**
 * A jar of the main application: where it comes from and where it is kept.
 */
public interface DownloadableFile {

    /** The remote file's name. */
    String getFileName();

    /** The directory the local copies are kept in. */
    File getJarsDir();

    /** The extension of the local copies. */
    String getDataFolder();

    /** The remote size, -1 or 0 when unknown. */
    long getRemoteSize();

    long getRemoteLastModified();

    /** The local copy of the current remote version. */
    File getLocalFile();

    URL getRemoteUrl();

    /** False for a jar that must not be downloaded (its remote version does not fit). */
    boolean isDownloadEnabled();
}
