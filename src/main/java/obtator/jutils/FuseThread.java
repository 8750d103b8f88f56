/*
 * Runs a one-shot timer on its own thread. The thread sleeps for the timeout and then calls the
 * handler's onFuse with itself. If the sleep is interrupted, the handler is never called.
 * startFuse builds and starts a fuse in one call, optionally inside a thread group.
 */
package obtator.jutils;

public class FuseThread extends NamedThread
{
	private long timeoutMillis = 0;
	private FuseHandler callback;

	public FuseThread(String fuseName, long timeoutMillis, FuseHandler callback) {
		this(null, fuseName, timeoutMillis, callback);
	}

    private FuseThread(ThreadGroup group, String fuseName, long timeoutMillis, FuseHandler callback) {
        // NamedThread then prefixes and numbers this name, e.g. fuse "x" gives "Fuse-x", which
        // becomes "JTS-Fuse-x-7" because "Fus" is not the "JTS" prefix.
        super("Fuse-"+fuseName, group);
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
        if (timeoutMillis < 0) {
            AppLog.failAssertion("can't have negative fuse timeout");
        }
    }

    @Override
    public void run() {
        if (sleepFor(timeoutMillis)) {
            callback.onFuse(this);
        }
    }

    public static FuseThread startFuse(ThreadGroup group, String fuseName, long timeoutMillis, FuseHandler cb) {
        FuseThread result = new FuseThread(group, fuseName, timeoutMillis, cb);
        result.start();
        return result;
    }

	public static FuseThread startFuse(String fuseName, long timeoutMillis, FuseHandler cb) {
        return FuseThread.startFuse(null, fuseName, timeoutMillis, cb);
	}

}
