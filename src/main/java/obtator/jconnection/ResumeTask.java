/*
 * Runnable that marks the owning launcher login thread as aborted by the user.
 */
package obtator.jconnection;

class ResumeTask implements Runnable {
	final LauncherLoginThread owner;

	ResumeTask(final LauncherLoginThread ownerp) {
		owner=ownerp;
	}

	@Override
	public void run() {
		LauncherLoginThread.setUserAborted(owner, true);
	}
}
