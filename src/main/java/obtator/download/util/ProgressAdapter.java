/*
 * Forwards download callbacks to its Downloader: progress updates bytesDownloaded, and the first
 * message or exception marks the download aborted and reports a single DownloadError; start, retry
 * and finish are ignored.
 */
package obtator.download.util;

import obtator.jutils.ProgressListener;

/**
 * A simple adapter for the listener of the progress.
 */
class ProgressAdapter implements ProgressListener {

	ProgressAdapter(Downloader owner) {
		this.owner = owner;
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onProgress(long downloaded, long totalSize) {
		Downloader.setBytesDownloaded(owner, downloaded);
	}

	@Override
	public final void onRetry(int attemptNum) {
	}

	@Override
	public final void onMessage(String message) {
		Downloader.getLogger().error(message);
		// The aborted check ensures that repeated messages or exceptions within one run report
		// only one failure.
		if (!Downloader.isAborted(owner)) {
			Downloader.setAborted(owner, true);
			Downloader.getListener(owner).addFailure(new DownloadError(Downloader.getFileInfo(owner)));
		}
	}

	@Override
	public final void onException(Exception e, String message) {
		Downloader.getLogger().error(message);
		if (!Downloader.isAborted(owner)) {
			Downloader.setAborted(owner, true);
			Downloader.getListener(owner).addFailure(new DownloadError(Downloader.getFileInfo(owner)));
		}
	}

	@Override
	public final void onFinish() {
	}

	@Override
	public final boolean isCancelled() {
		// Always false, so the download is never cancelled from this side.
		return false;
	}

	/**
	 * The holder of this instance.
	 */
	final Downloader owner;

}
