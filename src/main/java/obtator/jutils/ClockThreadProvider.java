/*
 * Supplies WorkerThreads named "Clock", passing this provider to each.
 */
package obtator.jutils;

final class ClockThreadProvider implements ThreadProvider {
	@Override
	public Thread createThread() {
		return new WorkerThread(this, "Clock");
	}
}
