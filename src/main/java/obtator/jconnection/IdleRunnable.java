/*
 * Runnable whose run does nothing; it only holds a connection owner.
 */
package obtator.jconnection;

class IdleRunnable implements Runnable {
	final ConnectionOwner owner;

	IdleRunnable(final ConnectionOwner ownerp) {
		owner=ownerp;
	}

	@Override
	public void run() {
		// do nothing
	}
}
