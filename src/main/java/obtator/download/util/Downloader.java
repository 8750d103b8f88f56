/*
 * Downloads one remote file to its local path and reports the result to a DownloadListener, while
 * exposing its progress through DownloadProgress. When the file's name equals the configured main
 * jar name and a digest is configured, the download goes to a temporary sibling file. That file's
 * SHA-256 must match before it is moved into place. A ProgressAdapter receives the download
 * callbacks: it updates bytesDownloaded, and on a message or exception it sets aborted and reports
 * a failure. run() checks that flag once the download call returns.
 */
package obtator.download.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jclient.ClientConfig;
import jutils.DigestHex;
import obtator.jutils.ConnectionSelector;
import obtator.jutils.FileUtils;
import obtator.jutils.HttpRequest;
import obtator.jutils.ProgressListener;
import obtator.jutils.StringUtils;
import obtator.jutils.UrlCreator;

/**
 * The downloader which downloads a file.
 */
public class Downloader implements DownloadProgress {

    @Override
    public long getTotalBytes() {
        // For a LocalJarFile this may trigger a remote lookup the first time it is asked.
        return fileInfo.getRemoteSize();
    }

    @Override
    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public Downloader(DownloadableFile fileInfo, DownloadListener listener, ConnectionSettings settings) {
        this.fileInfo = fileInfo;
        this.listener = listener;
        // The field initializers for verifiedFileName and expectedDigest run before this body, so
        // both are already set here; verification needs both to be non-empty.
        verifyRequired = StringUtils.isNotEmpty(verifiedFileName)&& StringUtils.isNotEmpty(expectedDigest);
        this.settings = settings;
        progressListener = new ProgressAdapter(this);
    }

    @Override
    public final void run() {
        // Reset so that a flag left by an earlier run does not make this run return early.
        aborted = false;
        String fileName = fileInfo.getFileName();
        File downloadTo = fileInfo.getLocalFile();
        // Only the file whose name equals the configured main jar name is verified; for a
        // LocalJarFile this name is the last segment of the remote path, not the timestamped local
        // name.
        boolean tempLocation = fileName.equals(verifiedFileName);
        if (verifyRequired && tempLocation)
            downloadTo = new File(downloadTo.getAbsolutePath() + ".tws_tmp");
        HttpRequest request = new HttpRequest(
                fileInfo.getRemoteUrl().toExternalForm(),
                settings.getConnectionSetting(),
                settings.getRequestSetting(),
                UrlCreator.CheckHbSitesToken.DO_NOT_CHECK_HB_SITES);
        // Progress and failures arrive through progressListener, which updates bytesDownloaded and
        // may set aborted.
        FileUtils.download(request, downloadTo.getAbsolutePath(), progressListener, FileUtils.DEFAULT_DOWNLOAD_OPTION, FileUtils.DEFAULT_TRANSFER_OPTION, new ConnectionSelector());
        // A failure was already reported by ProgressAdapter, so neither verification nor addFile
        // should follow.
        if (aborted) return;
        if (verifyRequired && tempLocation) {
            LOG.info("Verifying '{}'...", fileName);
            try {
                String actualDigest = DigestHex.fileSha256Hex(downloadTo.toPath());
                // Compared ignoring case, so an upper-case hex digest in the configuration still
                // matches.
                if (actualDigest.equalsIgnoreCase(expectedDigest)) {
                    LOG.info("'{}' was verified successfully.", fileName);
                    Path sourcePath = downloadTo.toPath();
                    Path targetPath = fileInfo.getLocalFile().toPath();
                    LOG.info("Renaming '{}' to '{}'...", sourcePath, targetPath);
                    Files.move(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
                    listener.addFile(fileInfo);
                    return;
                }
                else {
                    // Routed through the progress listener, so the mismatch sets aborted and is
                    // reported to the listener as a failure, not only logged.
                    progressListener.onMessage(String.format("Error verifying '%s' [actualDigest=%s,expectedDigest=%s].", fileName, actualDigest, expectedDigest));
                    LOG.info("Deleting '{}'...", downloadTo.getAbsolutePath());
                }
                FileUtils.deleteFile(downloadTo.toPath());
            }
            catch (IOException e) {
                LOG.error(String.format("Error processing '%s'.", fileName), e);
            }
            // A file that failed the check or hit an IOException while hashing, moving or deleting
            // returns here and is never passed to addFile.
            return;
        }
        listener.addFile(fileInfo);
    }

    /**
     * Package-level accessors like this one let ProgressAdapter read and update this downloader's
     * private state.
     */
    static long setBytesDownloaded(Downloader downloader, long bytesDownloaded) {
        downloader.bytesDownloaded = bytesDownloaded;
        return bytesDownloaded;
    }

    static Logger getLogger() {
        return LOG;
    }

    static boolean isAborted(Downloader downloader) {
        return downloader.aborted;
    }

    static boolean setAborted(Downloader downloader, boolean aborted) {
        downloader.aborted = aborted;
        return aborted;
    }

    static DownloadableFile getFileInfo(Downloader downloader) {
        return downloader.fileInfo;
    }

    static DownloadListener getListener(Downloader downloader) {
        return downloader.listener;
    }

    /**
     * The file info.
     */
    private final DownloadableFile fileInfo;
    /**
     * The listener.
     */
    private final DownloadListener listener;
    /**
     * The progress listener.
     */
    private final ProgressListener progressListener;
    /**
     * The logger.
     */
    private static final Logger LOG = LogManager.getLogger(Downloader.class);
    /**
     * The name of the file whose digest is verified.
     */
    private final String verifiedFileName = ClientConfig.getMainJarName();
    /**
     * The expected digest.
     */
    private final String expectedDigest = ClientConfig.getMainJarDigest();
    /**
     * Whether the verification of the digest is required.
     */
    private final boolean verifyRequired;
    /**
     * Whether the download was aborted.
     */
    private boolean aborted = false;
    /**
     * The connection settings.
     */
    private final ConnectionSettings settings;
    /**
     * The amount of bytes downloaded.
     */
    private long bytesDownloaded = 0;

}
