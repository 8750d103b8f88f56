package obtator.jutils;

import java.util.TimeZone;

/**
 * Time zones the clock code uses.
 */
public final class TimeConfig {

    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private TimeConfig() {
    }
}
