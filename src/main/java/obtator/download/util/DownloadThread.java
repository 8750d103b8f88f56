/*
 * Runs a ListenerHolder's download loop on its own named thread, logging any exception the loop
 * throws and, in every case, logging that the thread has finished.
 */
package obtator.download.util;

import obtator.jutils.NamedThread;

class DownloadThread extends NamedThread {

    DownloadThread(final ListenerHolder downloader, final String name) {
        super(name);
        this.downloader = downloader;
    }

    final ListenerHolder downloader;

    @Override
    public void run() {
        try {
            ListenerHolder.runDownloadLoop(downloader);
        } catch (Exception x) {
            ListenerHolder.getLogger().error("Download loop exited with exception.", x);
        } finally {
            ListenerHolder.getLogger().info("'{}' thread has finished downloading files.", getName());
        }
    };
}
