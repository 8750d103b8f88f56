package obtator.jutils.logging.config;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.core.util.Cancellable;
import org.apache.logging.log4j.core.util.ShutdownCallbackRegistry;

/**
 * The shutdown callback registry log4j uses (named by the system property LoggingConfig sets): it
 * runs the registered callbacks, which stop the logger contexts, from one JVM shutdown hook.
 */
public class TwsShutdownCallbackRegistry implements ShutdownCallbackRegistry, Runnable {

    private final Collection<Cancellable> callbacks = new CopyOnWriteArrayList<>();

    public TwsShutdownCallbackRegistry() {
        Runtime.getRuntime().addShutdownHook(new Thread(this, "Log4jShutdown"));
    }

    @Override
    public Cancellable addShutdownCallback(Runnable callback) {
        SoftRunnableCancellable cancellable = new SoftRunnableCancellable(this, callback);
        this.callbacks.add(cancellable);
        return cancellable;
    }

    /**
     * Runs every callback still registered; a failing one does not stop the others.
     */
    @Override
    public void run() {
        for (Cancellable callback : this.callbacks) {
            try {
                callback.run();
            } catch (Throwable t) {
                System.err.println("Shutdown callback " + callback + " failed: " + t);
            }
        }
    }

    static Collection<Cancellable> getCallbacks(TwsShutdownCallbackRegistry registry) {
        return registry.callbacks;
    }
}
