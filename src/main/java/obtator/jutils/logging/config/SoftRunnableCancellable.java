/*
 * Wraps a shutdown callback for TwsShutdownCallbackRegistry; run executes the wrapped runnable
 * once and clears it, while cancel clears it and removes this entry from the registry's callbacks.
 */
package obtator.jutils.logging.config;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import org.apache.logging.log4j.core.util.Cancellable;

/**
 * {@link Cancellable} shutdown callback which holds its runnable through a soft reference.
 */
class SoftRunnableCancellable implements Cancellable {

    private final Reference<Runnable> runnableRef;
    final Runnable runnable;
    final TwsShutdownCallbackRegistry registry;

    SoftRunnableCancellable(final TwsShutdownCallbackRegistry registry, final Runnable runnable) {
        this.registry = registry;
        this.runnable = runnable;
        // The runnable field also keeps a strong reference, so the soft reference is cleared only
        // by cancel or run while this object is reachable.
        this.runnableRef = new SoftReference<>(this.runnable);
    }

    @Override
    public void cancel() {
        runnableRef.clear();
        TwsShutdownCallbackRegistry.getCallbacks(registry).remove(this);
    }

    @Override
    public void run() {
        final String[] args = LoggingConfig.getStateArgs();

        // With state args unset, a cleared reference makes the call a no-op.
        Runnable runnable = runnableRef.get();

        if ((args == null) && (runnable == null)) {
            return;
        }

        runnable.run();
        runnableRef.clear();
    }

    @Override
    public String toString() {
        return String.valueOf(runnableRef.get());
    }
}
