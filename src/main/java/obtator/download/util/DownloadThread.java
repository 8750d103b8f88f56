package obtator.download.util;

import obtator.jutils.NamedThread;

class DownloadThread extends NamedThread {

    DownloadThread(final DownloadManager downloader, final String name) {
        super(name);
        this.downloader = downloader;
    }

    final DownloadManager downloader;

    @Override
    public void run() {
        try {
            // Exceptions from the loop are logged, not rethrown. The finally block logs completion
            // on both normal and failed exit.
            DownloadManager.runDownloadLoop(downloader);
        } catch (Exception x) {
            DownloadManager.getLogger().error("Download loop exited with exception.", x);
        } finally {
            DownloadManager.getLogger().info("'{}' thread has finished downloading files.", getName());
        }
    };
}
