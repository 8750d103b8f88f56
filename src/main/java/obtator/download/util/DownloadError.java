/*
 * Wraps the file whose download failed, for reporting to a DownloadListener.
 */
package obtator.download.util;

/**
 * A file whose download failed.
 */
public class DownloadError {

    private final DownloadableFile file;

    public DownloadError(DownloadableFile file) {
        this.file = file;
    }

    public DownloadableFile getFile() {
        return file;
    }

    @Override
    public String toString() {
        // A null file prints as "DownloadError: null".
        return "DownloadError: " + (file == null ? null : file.getFileName());
    }
}
