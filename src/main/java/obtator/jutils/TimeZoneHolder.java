package obtator.jutils;

import java.util.TimeZone;

/**
 * A time zone together with the text it was given as (the server's zone string) and an optional
 * display name.
 */
public final class TimeZoneHolder {
    private final TimeZone timeZone;
    private final String timeZoneStr;
    private final String displayName;

    public TimeZoneHolder(TimeZone timeZone, String timeZoneStr, String displayName) {
        this.timeZone = timeZone;
        this.timeZoneStr = timeZoneStr;
        this.displayName = displayName;
    }

    public TimeZone getTimeZone() {
        return this.timeZone;
    }

    public String getTimeZoneStr() {
        return this.timeZoneStr;
    }

    @Override
    public String toString() {
        return (this.timeZone == null ? "null" : this.timeZone.getID()) + "/" + this.timeZoneStr
                + (this.displayName == null ? "" : "/" + this.displayName);
    }
}
