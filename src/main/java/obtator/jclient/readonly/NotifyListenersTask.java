/*
 * Pushes the controller's current read-only availability to every registered listener;
 * TwsReadOnlyLaunchController schedules it on the Swing event thread from setReadOnlyMode.
 */
package obtator.jclient.readonly;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import obtator.jutils.StringUtils;

class NotifyListenersTask implements Runnable {
	final TwsReadOnlyLaunchController launchController;

	NotifyListenersTask(TwsReadOnlyLaunchController launchController) {
		this.launchController = launchController;
	}

	@Override
	public void run() {
		boolean displayed = this.launchController.canStartReadOnly();
		// Iterating over a copy lets listeners register or unregister inside their callback
		// without disturbing the loop.
		Set<ReadOnlyListener> listeners = new HashSet(TwsReadOnlyLaunchController.getListeners(this.launchController));
		StringUtils[] guard = ReadOnlyChecker.getGuard();
		Iterator listenerIterator = listeners.iterator();

		while(listenerIterator.hasNext()) {
			((ReadOnlyListener)listenerIterator.next()).onReadOnlyChanged(displayed);
			if (guard == null) {
				break;
			}
		}

	}
}
