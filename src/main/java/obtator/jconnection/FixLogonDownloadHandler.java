/*
 * Download callback for a FIX logon. When the download completes it calls
 * JTSAuthConnection.startFixLogon with the logon type stored at construction. On a download error
 * it clears the session handler's flag instead.
 */
package obtator.jconnection;

class FixLogonDownloadHandler extends DownloadCallback {
	final int logonType;

	FixLogonDownloadHandler(final JTSAuthConnection owner, final int logonTypep) {
		this.owner=owner;
		logonType=logonTypep;
	}

	final JTSAuthConnection owner;

	@Override
	public void onDownloadError() {
		JTSAuthConnection.getSessionHandler(owner).setFlagSet(false);
	}

	@Override
	public void onDownloadComplete() {
		JTSAuthConnection.getLogger().debug("onDownloadComplete(), calling startFixLogon");
			JTSAuthConnection.startFixLogon(owner, logonType);
	}
}
