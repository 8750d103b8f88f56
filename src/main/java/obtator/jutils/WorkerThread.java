/*
 * Named thread linked to a ThreadProvider owner, whose run only calls OffsetCalendar.startMonitor.
 */
package obtator.jutils;

/** Thread that runs the event pump. */
class WorkerThread extends NamedThread {
    final ThreadProvider owner;
    WorkerThread(ThreadProvider owner, String workerName) {
        super(workerName);
        this.owner = owner;
    }
    @Override public void run() {
        OffsetCalendar.startMonitor();
    }
}
