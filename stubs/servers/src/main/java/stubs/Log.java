package stubs;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in servers: one line per event on standard output, with the time and the stand-in's name.
 */
public final class Log {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    private Log() {
    }

    public static synchronized void info(String who, String format, Object... args) {
        System.out.println(LocalTime.now().format(TIME) + " [" + who + "] " + String.format(format, args));
    }

    public static synchronized void error(String who, String text, Throwable t) {
        System.out.println(LocalTime.now().format(TIME) + " [" + who + "] ERROR " + text + ": " + t);
        if (Boolean.getBoolean("stubs.trace")) {
            t.printStackTrace(System.out);
        }
    }
}
