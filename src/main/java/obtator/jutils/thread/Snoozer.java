package obtator.jutils.thread;

/**
 * Snoozer interface implement a simple wrapped task execution.
 * <p>
 * Pattern of usage:
 * <pre>
 * Snoozer snoozer = ...; //get instance using Snoozer.startDefault or submit or submitDaemon or Snoozers
 * ...
 * may call snoozer.resume()
 * ...
 * may call snoozer.cancel() to Cancel execution
 * ...
 * if waiting for completion may call snoozer.awaitCompletion()
 * ...
 * </pre>
 */
public abstract class Snoozer {
    /**
     * No operation Snoozer.
     * All operations do nothing.
     */
    public static final Snoozer noOp = new NoOpSnoozer();

    // consider override these default values from some configuration
    /**
     * 5 seconds
     */
    public static final int fiveSecondTimeout = 5000;

    /**
     * 4 seconds
     */
    public static final int fourSecondTimeout = 4000;

    /**
     * 3 seconds
     */
    public static final int threeSecondTimeout = 3000;

    /**
     * 2 seconds
     */
    public static final int twoSecondTimeout = 2000;

    /**
     * 1 second
     */
    public static final int oneSecondTimeout = 1000;

    /**
     * 30 seconds
     */
    public static final int thirtySecondTimeout = 30000;

    /**
     * 60 seconds
     */
    public static final int sixtySecondTimeout = 60000;

    /**
     * 500 millis
     */
    public static final int halfSecondDelay = 500;

    /**
     * 300 millis
     */
    public static final int threeHundredMillis = 300;

    /**
     * 250 millis
     */
    public static final int twoFiftyMillis = 250;

    /**
     * 100 millis
     */
    public static final int hundredMillis = 100;

    /**
     * 10 millis
     */
    public static final int tenMillis = 10;

    /**
     * 0 millis
     */
    public static final int zeroDelay = 0;


    /**
     * <code>unspecified</code> is indicate not to change the behaviour
     */
    protected static final int unspecified = -1;
    /**
     * When non-null, Snoozers uses the installed factory as is and never loads the default one.
     */
    private static obtator.jutils.Handler[] handlers;

    static {
        // Starts with no handlers, so the default factory is loaded on first use.
        setHandlers(null);
    }

    /**
     * do not use!
     */
    @Deprecated
    public static Snoozer startWithPriority(int i, int i1, Runnable runnable) {
        // The first argument is the start delay and the second the report delay.
        return Snoozers.create(i,false, i1, runnable);
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static Snoozer start(int i, Runnable runnable) {
        // The argument is used as the report delay; the start delay is fixed at hundredMillis.
        return Snoozers.create(hundredMillis,false,i, runnable);
    }

    /**
     * Start task to run after {@link #hundredMillis} milliseconds.
     * @param runnable to summon. 
     * @return created snoozer instance.
     */
    public static Snoozer startDefault(Runnable runnable) { return submit(hundredMillis, runnable); }

    /**
     * Start task to run after specified delay using {@link Thread#setDaemon(boolean)} false.
     * @param i int delay.
     * @param runnable {@link Runnable}.
     * @return {@link Snoozer} instance.
     */
    public static Snoozer submit(int i, Runnable runnable) { return Snoozers.create(i,false, unspecified, runnable); }

    /**
     * Start task to run after specified delay.
     * Mark newly created Thread instances as daemon Threads.
     * @param i int delay.
     * @param runnable {@link Runnable}.
     * @return Snoozer instance.
     */
    public static Snoozer submitDaemon(int i, Runnable runnable) { return Snoozers.create(i,true, unspecified, runnable); }


    /**
     * Delays are in milliseconds, matching the constants above.
     */
    public abstract void setDelays(int startDelay, int finishDelay);
    public abstract void setDelay(int setDelay);
    public abstract void setDaemon(boolean isDaemon);

    /**
     * Once task has been started can be use this method to wait until the task complete.
     */
    public abstract void awaitCompletion();

    /**
     * Use cancelSafely when the instance may be null.
     */
    public abstract void cancel();
    public abstract void resume();

    /**
     * Do not use unless for testing!
     * Set any handlers to adapt timing snoozer.
     */
    public static void setHandlers(obtator.jutils.Handler[] handlers) { Snoozer.handlers = handlers; }

    /**
     * Returns the shared array itself, so changes to its elements are visible to every caller.
     */
    public static obtator.jutils.Handler[] getHandlers() { return Snoozer.handlers; }

    /**
     * A null argument is ignored, so fields not yet assigned can be cancelled without a check.
     */
    public static void cancelSafely(Snoozer localItemsNewUpdate) {
        if (localItemsNewUpdate != null)
        {
            localItemsNewUpdate.cancel();
        }
    }
}
