package obtator.download.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The download queue: files added are downloaded one after another by a thread of its own, and
 * the outcome of each is collected here.
 */
public class ListenerHolder {

    private static final Logger LOG = LogManager.getLogger(ListenerHolder.class);

    private static final int CONNECT_TIMEOUT_MS = 60000;
    private static final int READ_TIMEOUT_MS = 30000;
    /** No new bytes for this long counts as stalled. */
    private static final long STALL_MS = 10000;

    private final Deque<DownloadableFile> queue = new ArrayDeque<>();
    private final List<DownloadableFile> files = new ArrayList<>();
    private final Object filesLock = new Object();
    private final ConnectionSettings settings = new ConnectionSettings(CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS);
    private List<DownloadError> errors;
    private volatile DownloadProgress currentDownload;
    private volatile DownloadableFile currentFile;
    /** Files queued or being downloaded. */
    private int pending;
    private boolean running;
    private long lastBytes = -1;
    private long lastChange;

    public void add(DownloadableFile file) {
        synchronized (queue) {
            queue.add(file);
            pending++;
            if (running) {
                return;
            }
            running = true;
        }
        new DownloadThread(this, "JarDownload").start();
    }

    /**
     * Every queued file has been downloaded or has failed.
     */
    public boolean isFinished() {
        synchronized (queue) {
            return pending == 0;
        }
    }

    public synchronized boolean hasError() {
        return errors != null && !errors.isEmpty();
    }

    /**
     * The name of the file being downloaded, or null.
     */
    public String getCurrentName() {
        final DownloadableFile file = currentFile;
        return file == null ? null : file.getFileName();
    }

    /**
     * How much of the current file is downloaded, 0 to 100.
     */
    public double getPercentDone() {
        final DownloadProgress progress = currentDownload;
        if (progress == null || progress.getTotalBytes() <= 0) {
            return 0;
        }
        return Math.min(100.0, 100.0 * progress.getBytesDownloaded() / progress.getTotalBytes());
    }

    /**
     * The current download has not received any bytes for a while.
     */
    public synchronized boolean isStalled() {
        final DownloadProgress progress = currentDownload;
        final long now = System.currentTimeMillis();
        final long bytes = progress == null ? -1 : progress.getBytesDownloaded();
        if (bytes != lastBytes) {
            lastBytes = bytes;
            lastChange = now;
            return false;
        }
        return progress != null && now - lastChange > STALL_MS;
    }

    /**
     * The worker loop: takes the queued files one by one until the queue is empty.
     */
    static void runDownloadLoop(final ListenerHolder holder) {
        while (true) {
            final DownloadableFile file;
            synchronized (holder.queue) {
                file = holder.queue.poll();
                if (file == null) {
                    holder.running = false;
                    return;
                }
            }
            try {
                if (!file.getJarsDir().isDirectory() && !file.getJarsDir().mkdirs()) {
                    LOG.warn("Cannot create '{}'.", file.getJarsDir());
                }
                LOG.info("Downloading '{}' from {} to '{}'...", file.getFileName(), file.getRemoteUrl(), file.getLocalFile());
                final Downloader downloader = new Downloader(file, new ResultCollector(holder), holder.settings);
                holder.currentFile = file;
                setCurrentDownload(holder, downloader);
                downloader.run();
            } finally {
                holder.currentFile = null;
                setCurrentDownload(holder, null);
                synchronized (holder.queue) {
                    holder.pending--;
                }
            }
        }
    }

    static Logger getLogger() {
        return LOG;
    }

    static List<DownloadError> getErrors(final ListenerHolder holder) {
        return holder.errors;
    }

    static void setErrors(final ListenerHolder holder, final List<DownloadError> errors) {
        holder.errors = errors;
    }

    static Object getFilesLock(final ListenerHolder holder) {
        return holder.filesLock;
    }

    /**
     * The files downloaded so far.
     */
    static List<DownloadableFile> getFiles(final ListenerHolder holder) {
        return holder.files;
    }

    static void setCurrentDownload(final ListenerHolder holder, final DownloadProgress progress) {
        holder.currentDownload = progress;
    }
}
