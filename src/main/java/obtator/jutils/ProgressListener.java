package obtator.jutils;

/**
 * Told about the progress of a download by
 * {@link FileUtils#download(HttpRequest, String, ProgressListener, int, int, ConnectionSelector)}.
 */
public interface ProgressListener {

    void onStart();

    void onProgress(long downloaded, long totalSize);

    void onRetry(int attemptNum);

    void onMessage(String message);

    void onException(Exception e, String message);

    void onFinish();

    /**
     * Polled while the download runs; true stops it.
     */
    boolean isCancelled();
}
