package obtator.download.util;

import java.util.ArrayList;

/**
 * A listener which enables the result of the download to be collected.
 */
class ResultCollector implements DownloadListener {

	ResultCollector(ListenerHolder owner) {
		this.owner = owner;
	}

	@Override
	public final void addFailure(DownloadError error) {
		synchronized (owner) {
			if (ListenerHolder.getErrors(owner) == null) {
				ListenerHolder.setErrors(owner, new ArrayList<DownloadError>());
			}
			ListenerHolder.getErrors(owner).add(error);
		}
	}

	@Override
	public final void addFile(DownloadableFile file) {
		synchronized (ListenerHolder.getFilesLock(owner)) {
			ListenerHolder.getFiles(owner).add(file);
			ListenerHolder.setCurrentDownload(owner, (DownloadProgress) null);
		}
	}

	/**
	 * The holder of this instance.
	 */
	final ListenerHolder owner;

}
