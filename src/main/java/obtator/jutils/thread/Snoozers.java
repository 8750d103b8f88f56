/*
 * Builds Snoozer instances through one shared SnoozerFactory; unless setFactory supplied one, the
 * first create loads this package's AwtSnoozerFactory by reflection.
 */
package obtator.jutils.thread;

public class Snoozers {

    private static volatile SnoozerFactory factory = null;

    public static void setFactory(SnoozerFactory factory) {
        Snoozers.factory = factory;
    }

    public static Snoozer create(int startDelay, boolean isDaemon, int reportDelay, Runnable runnable) {
        return Snoozers.getFactory().createSnoozer(startDelay, isDaemon, reportDelay, runnable);
    }

    private static SnoozerFactory getFactory() {
        // With Snoozer handlers set, the stored factory is returned as is, even null, so
        // setFactory must come first.
        if (Snoozer.getHandlers() != null) return factory;
        if (factory == null) {
            try {
                factory = (SnoozerFactory) Class.forName(Snoozers.class.getPackage().getName() + ".AwtSnoozerFactory").newInstance();
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return factory;
    }
}
