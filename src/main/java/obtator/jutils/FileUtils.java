package obtator.jutils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * File and file-name helpers, and the HTTP downloads of jars, locales and images.
 */
public class FileUtils {
    private static final Logger LOG = LogManager.getLogger(FileUtils.class);

    /**
     * Download mode of the archive downloads: only when the server has a newer file
     * (If-Modified-Since the local file), into a temporary file that the task applies.
     */
    public static final int DEFAULT_DOWNLOAD_MODE = 1;

    /**
     * Download option of the jar downloads: always (the jar manager has already decided).
     */
    public static final int DEFAULT_DOWNLOAD_OPTION = 0;

    /**
     * Transfer option: the buffer size in bytes.
     */
    public static final int DEFAULT_TRANSFER_OPTION = 64 * 1024;

    // ---- files --------------------------------------------------------------------------------

    /**
     * Deletes the file if it exists; a failure is logged.
     */
    public static boolean deleteFile(Path path) {
        try {
            return path != null && Files.deleteIfExists(path);
        } catch (IOException ex) {
            LOG.error("Unable to delete '{}'.", path, ex);
            return false;
        }
    }

    public static boolean deleteQuietly(Path path) {
        try {
            return path != null && Files.deleteIfExists(path);
        } catch (IOException ex) {
            return false;
        }
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static byte[] readAllBytes(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    /**
     * Flushes and closes the stream; a failure is logged.
     */
    public static void closeStream(OutputStream out) {
        if (out != null) {
            try {
                try {
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (IOException ex) {
                LOG.catching(ex);
            }
        }
    }

    public static void closeQuietly(Closeable c) {
        IOUtils.closeQuietly(c);
    }

    public static URL toUrl(File file) {
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException ex) {
            LOG.catching(ex);
            return null;
        }
    }

    /**
     * True when the last archive download of this path brought no new file.
     */
    public static boolean isNotUpdated(String path) {
        return !tempFileFor(path).isFile();
    }

    static File tempFileFor(String path) {
        return new File(path + AppLog.TEMP_FILE_SUFFIX);
    }

    /**
     * Writes the name, size and time of each file of the directory.
     */
    public static void listDirectory(PrintStream out, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            out.println("  (not a directory)");
            return;
        }
        Arrays.sort(files);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (File f : files) {
            out.println("  " + format.format(new Date(f.lastModified())) + " " + (f.isDirectory() ? "<dir>" : String.valueOf(f.length())) + " " + f.getName());
        }
    }

    // ---- names --------------------------------------------------------------------------------

    /**
     * The name of a jar without its extension, cut before the first '_' (the "_timestamp" a
     * download adds).
     */
    public static String getJarBaseName(String fileName) {
        String base = getBaseName(fileName);
        int i = base.indexOf('_');
        return i >= 0 ? base.substring(0, i) : base;
    }

    public static String getNameWithoutExtension(File file) {
        return FilenameUtils.getBaseName(file.getName());
    }

    public static String getBaseName(String fileName) {
        return FilenameUtils.getBaseName(fileName);
    }

    /**
     * The name with its base name (the part before the extension) replaced.
     */
    public static String replaceBaseName(String fileName, String baseName) {
        String ext = FilenameUtils.getExtension(fileName);
        String dir = FilenameUtils.getFullPath(fileName);
        return dir + baseName + (ext.isEmpty() ? "" : "." + ext);
    }

    public static String getExtension(String fileName) {
        return FilenameUtils.getExtension(fileName);
    }

    public static String replaceExtension(String fileName, String extension) {
        return FilenameUtils.removeExtension(fileName) + "." + extension;
    }

    /**
     * The name without its extension, as the local copies are named.
     */
    public static String normalizeName(String name) {
        return FilenameUtils.removeExtension(name);
    }

    // ---- downloads ----------------------------------------------------------------------------

    /**
     * Downloads the URL to the path and moves it in place; the task hears how it went.
     */
    public static void download(String url, String path, ArchiveTask task) {
        download(new HttpRequest(url), path, task, DEFAULT_DOWNLOAD_MODE);
        task.apply();
    }

    /**
     * Downloads into the temporary file of the path when the server has a newer file than the
     * path; the task then verifies and applies it. Errors go to the task.
     */
    public static void download(HttpRequest request, String path, ArchiveTask task, int mode) {
        File target = new File(path);
        task.start(target);
        File temp = tempFileFor(path);
        deleteQuietly(temp.toPath());
        long since = mode == DEFAULT_DOWNLOAD_MODE && target.isFile() ? target.lastModified() : 0;
        try {
            long count = transfer(request, temp, since, null, new ConnectionSelector(), DEFAULT_TRANSFER_OPTION);
            task.finish(count < 0 ? 0 : (int) Math.min(Integer.MAX_VALUE, Math.max(1, count)));
        } catch (IOException ex) {
            deleteQuietly(temp.toPath());
            task.fail(ex.toString());
        }
    }

    /**
     * Downloads the request to the file.
     */
    public static void download(HttpRequest request, Path file) throws IOException {
        transfer(request, file.toFile(), 0, null, new ConnectionSelector(), DEFAULT_TRANSFER_OPTION);
    }

    /**
     * Downloads the request to the path, trying the request's backup endpoints up to
     * {@link HttpRequest#RETRY_LIMIT} more times; progress and errors go to the listener.
     */
    public static void download(HttpRequest request, String path, ProgressListener listener, int option, int transferOption, ConnectionSelector selector) {
        listener.onStart();
        File target = new File(path);
        int attempts = HttpRequest.RETRY_LIMIT + Math.max(0, request.getBackupCount() - 1);
        for (int attempt = 0; ; attempt++) {
            long stamp = target.lastModified();
            long size = target.length();
            try {
                transfer(request, target, option == DEFAULT_DOWNLOAD_OPTION ? 0 : target.lastModified(), listener, selector, transferOption);
                break;
            } catch (IOException ex) {
                if (target.lastModified() != stamp || target.length() != size) {
                    deleteQuietly(target.toPath());
                }
                if (listener.isCancelled()) {
                    listener.onMessage("Download of " + request + " cancelled.");
                    break;
                }
                if (attempt >= attempts) {
                    listener.onException(ex, "Error downloading " + request + " to " + path + ": " + ex);
                    break;
                }
                selector.next(request);
                listener.onRetry(attempt + 1);
            }
        }
        listener.onFinish();
    }

    /**
     * Copies the response body to the file; -1 when the server answered "not modified".
     */
    private static long transfer(HttpRequest request, File target, long ifModifiedSince, ProgressListener listener, ConnectionSelector selector, int bufferSize) throws IOException {
        HttpURLConnection connection = selector.connect(request);
        try {
            if (ifModifiedSince > 0) {
                connection.setIfModifiedSince(ifModifiedSince);
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return -1;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + " for " + connection.getURL());
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(target.toPath())) {
                byte[] buffer = new byte[Math.max(1024, bufferSize)];
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    if (listener != null && listener.isCancelled()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.onProgress(done, total);
                    }
                }
            }
            long modified = connection.getLastModified();
            if (modified > 0) {
                target.setLastModified(modified);
            }
            return done;
        } finally {
            connection.disconnect();
        }
    }
}
