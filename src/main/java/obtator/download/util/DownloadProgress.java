/*
 * A Runnable download that reports its total and downloaded bytes.
 */
package obtator.download.util;

/**
 * A running download.
 */
public interface DownloadProgress extends Runnable {

    long getTotalBytes();

    long getBytesDownloaded();
}
