package obtator.download.util;

/**
 * Receives the outcome of each download.
 */
public interface DownloadListener {

    void addFailure(DownloadError error);

    void addFile(DownloadableFile file);
}
