package obtator.jutils.thread;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A thread reporter is  used for reporing and logging information about live threads, their size and their names.
 * <p>
 *     The main usage of this class is to log the live threads upon <tt>java.lang.OutOfMemoryError: unable to create native thread</tt>.
 *     For minimizing performance harms,
 *     log utils should call the static <code>ThreadReporter.logOnOutOfMemory(OutOfMemoryError o)</code> method,
 *     which will check if the {@link OutOfMemoryError} was caused by {@link Thread} and if so will call the ThreadReporter instance to report.
 *     If the {@link OutOfMemoryError} error wasn't caused by threads lounching, then nothing will happen.
 * </p>
 *
 * Reported life threads are divided by their names. For example <code>"name"</code> and <code>"name-1"</code>
 * are reported as threads of the same group.
 */
public class ThreadReporter {

    private static boolean enabled = false;
    private LinkedHashMap<String, ThreadCounter> threadGroups = new LinkedHashMap<>();
    private int threadCount;

    /**
     * Crate new thread reporter instance which scans the live threads and identify their groups.
     */
    public ThreadReporter(){
        // The snapshot is taken once, so the count and groups reflect the moment of construction
        // and are never refreshed.
        Map<Thread, StackTraceElement[]> stack = Thread.getAllStackTraces();
		threadCount = stack.size();
        // Matches any name ending in a dash plus digits, including a bare trailing dash, so
        // "pool-3" and "pool-" both group under "pool".
        Pattern p = Pattern.compile(".*-[0-9]*");

        for (Thread thread : stack.keySet()) {
            String name = thread.getName();
            if (p.matcher(name).matches())
                name = name.substring(0,name.lastIndexOf("-"));
            ThreadCounter counter = threadGroups.get(name);
            // Insertion order of the map keeps groups in first-seen order from the snapshot
            // iteration.
            if (counter == null)
                threadGroups.put(name,counter = new ThreadCounter(null));
            ThreadCounter.touch(counter);
        }
    }

    /**
     * @return live threads of the specified reporter.
     */
    public int getThreadCount(){
        return threadCount;
    }

    /**
     * @return string representing the threads currently alive on this jvm write by groups.
     */
    public String report(){
        StringBuilder r = new StringBuilder();
        // With no groups the report is an empty string rather than a header with no entries.
        if (!threadGroups.isEmpty()){
            r.append("there are total ").append(getThreadCount()).append(" of live threads: ");
            for (Map.Entry<String,ThreadCounter> tc : threadGroups.entrySet() )
                r.append(tc.getKey()).append("(").append(tc.getValue().getCount()).append(") ");
        }
        return r.toString();
    }

    /**
     * Enable this ThreadReporter behaviour.
     * @param enabled boolean.
     */
    public static void setEnabled(boolean enabled){
        ThreadReporter.enabled = enabled;
    }

    /**
     * Produce {@link ThreadReporter#report()} if enabled and the <code>outOfMemory</code> occurred due to limit on threads allocations.
     * @param outOfMemory {@link OutOfMemoryError}.
     */
    public static void logOnOutOfMemory(OutOfMemoryError outOfMemory){
        // Disabled by default; nothing is scanned or logged until setEnabled(true) is called.
        if (!enabled) return;

        String msg = outOfMemory.getMessage();
        if (msg == null) return;
        else if (msg.indexOf("native thread") != -1) {
            Logger logger = LogManager.getLogger(ThreadReporter.class);
            // Scanning threads can itself fail under memory pressure, so failures are logged
            // instead of thrown from the error handler.
            try{
                ThreadReporter r = new ThreadReporter();
                logger.info(r.report());
            }catch (Throwable e){
                logger.info( "fail to create threads report " + e.getMessage());
            }
        }
    }
}
