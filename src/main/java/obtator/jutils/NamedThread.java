/*
 * Base thread class that gives threads a "JTS"-prefixed name with a process-wide sequence number.
 * It logs out-of-memory failures raised while starting. It wraps sleep, wait and join so that an
 * interruption becomes a false return, with the interrupt flag set again. It also keeps a static
 * int array that starts null and is only read and written through getSlots and setSlots.
 */
package obtator.jutils;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;

import obtator.jutils.thread.ThreadReporter;

/**
 * Thread whose name carries the "JTS" prefix and a running counter.
 */
public class NamedThread extends Thread {

    public static final String PREFIX = "JTS";
    /**
     * Shared by all instances, and getAndIncrement gives concurrent constructions distinct numbers
     * starting at 1.
     */
    private static final AtomicInteger counter = new AtomicInteger(1); 
    private static int[] slots;
    static {
        NamedThread.setSlots(null);
    }

    public NamedThread(String target, ThreadGroup group) {
        this((Runnable)null, target, group);
    }

    public NamedThread(String target) {
        this((Runnable)null, target);
    }

    public NamedThread(Runnable target, String name) {
        this(target, name, null);
    }

    public NamedThread(Runnable target, String name, ThreadGroup group) {
        super(group, target, prefixedName(name));
    }

    /**
     * Prefixes the name with "JTS-" unless it already starts with "JTS", then appends a
     * running counter. Returns null for a null name.
     */
    public static String prefixedName(String baseName) {
        if (baseName == null) return null;
        // A blank name only causes a warning and is still named, e.g. "" becomes "JTS--1".
        if (StringUtils.isBlank(baseName)) {
            LogManager.getLogger(NamedThread.class).warn("Unnamed thread");
        }
        // "Worker" becomes "JTS-Worker-5" and "JTSPool" keeps its text, giving "JTSPool-5". Plain
        // "JTS" is not longer than 3, so it becomes "JTS-JTS-5".
        return (baseName.length()>3 && PREFIX.equals(baseName.substring(0, 3)) ? baseName : PREFIX + '-' + baseName) + '-' + counter.getAndIncrement();
    }

    @Override
    public synchronized void start() {
        try {
            // The error is logged through ThreadReporter and then rethrown, so callers still see
            // it.
            super.start();
        } catch (OutOfMemoryError boo) {
            ThreadReporter.logOnOutOfMemory(boo);
            throw boo;
        }
    }

    /**
     * The caller must hold this thread object's monitor, as Object.wait requires. It returns true
     * on any wake-up, including a spurious one, and false on interrupt.
     */
    public boolean awaitNotify() {
        boolean isNotified = false;
        try {
            this.wait();
            isNotified = true;
        } catch (InterruptedException ex) {
            // The interrupt status is set again so code further up can still see the interruption.
            Thread.currentThread().interrupt();
            return false;
        }
        return isNotified;
    }

    public boolean sleepFor(long waitForMillis) {
        try {
            // Thread.sleep is static, so this sleeps the calling thread, which is not necessarily
            // this one.
            super.sleep(waitForMillis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }

    public static boolean sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Returns true even when the timeout passes with the thread still alive, and join(0) waits
     * with no limit.
     */
    public boolean joinFor(int millis) {
        try {
            super.join(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }

    /**
     * Wrapper around thread.join() without a timeout.
     * @return true if successfully joined
     */
    public boolean joinForever() {
        try {
            super.join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }

    /**
     * The array is stored as given and shared by every caller of getSlots.
     */
    public static void setSlots(int[] slots) {
        NamedThread.slots = slots;
    }

    public static int[] getSlots() {
        return slots;
    }

}
