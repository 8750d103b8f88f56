package obtator.jutils;

import java.util.HashSet;
import java.util.Set;

/**
 * This is the shutdown task that is run whenever the application is terminated
 * properly.  It will not be invoked during a crash.
 */
class CloseAllTask implements Runnable {
    final FileAccessor owner;

    /**
     * The task holds the accessor it was built for and never replaces it.
     */
    CloseAllTask(FileAccessor fileAccessor) {
        owner = fileAccessor;
    }

    @Override
    public void run() {
        try {
            /*
            Copy the keys, since the underlying handles map may change while the
            handles are being closed.
             */
            Set<Object> keys = new HashSet<>(FileAccessor.getHandles(owner).keySet());
            for (Object key : keys) {
                IoHandle handle = FileAccessor.findHandle(owner, key);
                if (handle != null) {
                    // Holding the handle's lock keeps its owners from writing or closing the same
                    // object while it is closed here.
                    Object lock = handle.getLock();
                    if (lock != null) {
                        //
                        // synchronize with objects for the key to prevent
                        // asynchronous closes during clean closes
                        //
                        synchronized (lock) {
                            // close swallows and logs close failures, so one bad stream does not
                            // stop the rest from closing.
                            owner.close(key);
                        }
                        continue;
                    }
                }
                //
                // invoked on keys which have no handle, or whose handle does
                // not provide a lock.
                //
                owner.close(key);
            }
            // Clearing runs only after every key has been closed, and is skipped if anything above
            // throws.
            FileAccessor.getHandles(owner).clear();

        } catch (Exception ex) {
            AppLog.logErrorThrowable(ex);
        }
    }
}
