package obtator.jclient;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Thread factory installed as the factory of the common ForkJoinPool.
 */
public class CommonPoolThreadFactory implements ForkJoinPool.ForkJoinWorkerThreadFactory {

    private static final Logger logger = LogManager.getLogger(CommonPoolThreadFactory.class);

    @Override
    public ForkJoinWorkerThread newThread(ForkJoinPool pool) {
        // Every common-pool worker is a LoggingForkJoinThread, created with a null second
        // argument.
        return new LoggingForkJoinThread(pool, null);
    }

    /**
     * Must run before anything touches ForkJoinPool. The common pool reads this property once,
     * when it is created. The factory is loaded by the system class loader.
     */
    public static void configureCommonPool() {
        System.setProperty("java.util.concurrent.ForkJoinPool.common.threadFactory", CommonPoolThreadFactory.class.getName());
        // Touch the common pool now so that it is created with this factory.
        ForkJoinPool.getCommonPoolParallelism();
        ForkJoinPool.commonPool();
        CompletableFuture<Object> test = new CompletableFuture<>();
        test.complete(null);
    }

    static Logger getLogger() {
        return logger;
    }

}
