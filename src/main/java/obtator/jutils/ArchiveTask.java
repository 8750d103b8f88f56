package obtator.jutils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Follows one download of {@link FileUtils#download(HttpRequest, String, ArchiveTask, int)}: the
 * new content is written to a temporary file beside the target, which {@link #verify()} checks
 * as an archive and {@link #apply()} moves over the target.
 */
public abstract class ArchiveTask {

    private File target;
    private boolean succeeded;
    private boolean updated;

    protected ArchiveTask() {
    }

    /**
     * Called when the download ended; count is the number of bytes written, 0 when the file was
     * already up to date.
     */
    protected abstract void onFinished(int count);

    protected abstract void onError(String message);

    public boolean isSucceeded() {
        return this.succeeded;
    }

    /**
     * True when new content was downloaded.
     */
    public boolean isUpdated() {
        return this.updated;
    }

    /**
     * True when the downloaded file opens as a zip archive and all its entries can be read.
     */
    public boolean verify() {
        File temp = getTempFile();
        if (temp == null || !temp.isFile()) {
            return false;
        }
        try (ZipFile zip = new ZipFile(temp)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                try (java.io.InputStream in = zip.getInputStream(entries.nextElement())) {
                    while (in.read(buffer) >= 0) {
                        // reading checks the entry
                    }
                }
            }
            return true;
        } catch (IOException ex) {
            onError(ex.toString());
            return false;
        }
    }

    /**
     * Moves the downloaded file over the target; false when there was nothing new.
     */
    public boolean apply() {
        File temp = getTempFile();
        if (temp == null || !temp.isFile()) {
            return false;
        }
        try {
            Files.move(temp.toPath(), this.target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException ex) {
            onError(ex.toString());
            return false;
        }
    }

    File getTempFile() {
        return this.target == null ? null : FileUtils.tempFileFor(this.target.getPath());
    }

    void start(File target) {
        this.target = target;
        this.succeeded = false;
        this.updated = false;
    }

    void finish(int count) {
        this.succeeded = true;
        this.updated = count > 0;
        onFinished(count);
    }

    void fail(String message) {
        this.succeeded = false;
        this.updated = false;
        onError(message);
    }
}
