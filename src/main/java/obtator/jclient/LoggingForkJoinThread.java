/*
 * Fork-join worker thread that logs an error through the CommonPoolThreadFactory logger every time
 * one is constructed; the two-argument constructor delegates to the private one.
 */
package obtator.jclient;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;

class LoggingForkJoinThread extends ForkJoinWorkerThread {

    private LoggingForkJoinThread(ForkJoinPool pool) {
        super(pool);

        CommonPoolThreadFactory.getLogger().error("ForkJoinWorkerThread should not run inside TWS");
    }

    LoggingForkJoinThread(ForkJoinPool pool, Object access) {
        this(pool);
    }

}
