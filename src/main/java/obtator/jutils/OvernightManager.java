/*
 * Tracks the current calendar day for a server, exposing the day of the week, YYYYMM and YYYYMMDD
 * numbers and a calendar for today, and runs registered callbacks when checkDayCross sees a new
 * date. Callers pass calendars to checkDayCross. A date seen for the first time, and later than
 * every date seen before, runs the activity list (at most once an hour) and then recomputes the
 * day fields. The constructor registers a DayInitCallback first, so that callback is the first
 * activity of every run. The static getters read the manager for ServerRef.DEFAULT.
 */
package obtator.jutils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.iserver.ServerRef;
import obtator.iserver.ServerState;

public class OvernightManager {
    private static final Logger log = LogManager.getLogger(OvernightManager.class);
    /**
     * Minimum gap between two guarded runs. A day cross within this window of the last run skips
     * the activities.
     */
    private static final int ONE_HOUR_MILLIS = 3600000;
    private static OvernightManager instance;
    /**
     * Volatile so that readers see a whole new holder. Each reader copies it to a local once, so
     * the null check and the use see the same holder.
     */
    private volatile TimeZoneHolder timeZoneHolder;
    private int dayOfWeek;
    private int yearMonth;
    private int dayStamp;
    private String dayStampText;
    private String todayDate;
    private final List<Callback> activities = new ArrayList<>();
    /**
     * Every distinct date string passed to checkDayCross. Neither reset nor setTimeZone clears it.
     */
    private Set<String> seenDays = new HashSet<>();
    private boolean running;
    private String previousDate;
    /**
     * Zero means no run has happened yet, so the first run is never skipped.
     */
    private long lastRunMillis;
    private OffsetCalendar todayCalendar;
    private final Map<String, String> properties = new Hashtable<>();

    public boolean isRunning() {
        return this.running;
    }

    public TimeZone getTimeZone() {
        TimeZoneHolder holderSnapshot = this.timeZoneHolder;
        return null == holderSnapshot ? null : holderSnapshot.getTimeZone();
    }

    public String getTimeZoneId() {
        TimeZone timeZoneHolded = this.getTimeZone();
        return null == timeZoneHolded ? "NULL" : timeZoneHolded.getID();
    }

    public String getTimeZoneName() {
        TimeZoneHolder holderSnapshot = this.timeZoneHolder;
        return null == holderSnapshot ? null : holderSnapshot.getTimeZoneStr();
    }

    private void initDay(OffsetCalendar currentDate, boolean recalculateOnly) {
        this.dayOfWeek = currentDate.get(7);
        int year = currentDate.get(1);
        // The month field is stored from zero, hence the +1. year*100+month packs into YYYYMM, and
        // year*10000+month*100+day packs into YYYYMMDD.
        int month = currentDate.get(2) + 1;
        this.yearMonth = year * 100 + month;
        this.dayStamp = year * 10000 + month * 100 + currentDate.get(5);
        this.dayStampText = String.valueOf(this.dayStamp);
        // Only a real day change moves todayDate into previousDate. A time zone recalculation
        // keeps it.
        if (!recalculateOnly) {
            this.previousDate = this.todayDate;
        }

        this.todayDate = currentDate.toDateString();
        // A fresh calendar at the same instant, in the manager's time zone, with fields 11, 12 and
        // 13 then zeroed.
        this.todayCalendar = this.newCalendar(currentDate.getTimeInMillis());
        this.todayCalendar.set(11, 0);
        this.todayCalendar.set(12, 0);
        this.todayCalendar.set(13, 0);
        AppLog.logInfo("OvernightManager.dayInit: new values: dayOfTheWeek: " + this.dayOfWeek + " (" + StringUtils.dayName(this.dayOfWeek) + "), YYYYMMofToday: " + this.yearMonth + ", YYYYMMDDofToday: " + this.dayStamp + ", m_todayDate: " + this.todayDate + ", dueToChangeInTimezone: " + recalculateOnly);
    }

    public static int getDayOfWeek() {
        OvernightManager i = getInstance(ServerRef.DEFAULT);
        return i.dayOfWeek;
    }

    public static String getCurrentDayName() {
        OvernightManager i = getInstance(ServerRef.DEFAULT);
        return StringUtils.dayName(i.dayOfWeek);
    }

    public static String getDate() {
        OvernightManager i = getInstance(ServerRef.DEFAULT);
        return i.todayDate;
    }

    public static int getYearMonth() {
        OvernightManager i = getInstance(ServerRef.DEFAULT);
        return i.yearMonth;
    }

    public static int getDayStamp() {
        OvernightManager i = getInstance(ServerRef.DEFAULT);
        return i.dayStamp;
    }

    public static String getDayStampText() {
        OvernightManager i = getInstance(ServerRef.DEFAULT);
        return i.dayStampText;
    }

    public static OffsetCalendar getTodayCalendar() {
        OvernightManager i = getInstance(ServerRef.DEFAULT);
        return i.todayCalendar;
    }

    public static String getPreviousDate() {
        OvernightManager i = getInstance(ServerRef.DEFAULT);
        return i.previousDate;
    }

    public String getDayName() {
        return StringUtils.dayName(this.dayOfWeek);
    }

    /**
     * Prefers the manager the server bridge holds for the context. Otherwise it returns one
     * process-wide instance, created lazily under the class lock, which ignores the context.
     */
    public static OvernightManager getInstance(ServerRef context) {
        OvernightManager sharedManager = ServerState.getBridge().getManager(context);
        if (null != sharedManager) {
            return sharedManager;
        }

        synchronized (OvernightManager.class) {
            if (null == instance) {
                instance = new OvernightManager();
            }

            return instance;
        }
    }

    public OvernightManager() {
        // Registered before anything else, so it runs ahead of every activity added later.
        this.addActivity(new DayInitCallback(this));
        // Long.MAX_VALUE asks for the current time. No time zone is set yet, so the default zone
        // applies.
        this.initDay(this.newCalendar(Long.MAX_VALUE), false);
    }

    private OffsetCalendar newCalendar(long timeInMillis) {
        // Long.MAX_VALUE is a sentinel for now, so that exact instant can never be requested.
        OffsetCalendar c = timeInMillis == Long.MAX_VALUE ? new OffsetCalendar() : new OffsetCalendar(timeInMillis);
        TimeZone timeZone = this.getTimeZone();
        if (null != timeZone) {
            c.setTimeZone(timeZone);
        }

        return c;
    }

    public void reset() {
        // This also removes the DayInitCallback added by the constructor.
        synchronized (this.activities) {
            this.activities.clear();
        }
        // Day fields, seen dates and the last run time are kept.
        this.properties.clear();
    }

    public boolean addActivity(Callback activity) {
        synchronized (this.activities) {
            return this.activities.add(activity);
        }
    }

    public boolean removeActivity(Callback activity) {
        synchronized (this.activities) {
            return this.activities.remove(activity);
        }
    }

    private void runIfDue(OffsetCalendar checkDate) {
        if (0L != this.lastRunMillis) {
            long storedTime = System.currentTimeMillis();
            // Math.abs also treats a clock set backwards as recent. A last run 30 minutes ago
            // gives 1,800,000, which is below 3,600,000, so this run is skipped.
            if (Math.abs(this.lastRunMillis - storedTime) < ONE_HOUR_MILLIS) {
                AppLog.logInfo("Running overnight activities skipped, last overning was processed less that hour ago");
                return;
            }
        }

        this.runOvernightActivities(checkDate);
    }

    /**
     * Calling this directly bypasses the hour guard, but still updates lastRunMillis.
     */
    public void runOvernightActivities(OffsetCalendar newDate) {
        this.running = true;
        AppLog.logInfo("Running overnight activities..., time: " + newDate);
        this.lastRunMillis = System.currentTimeMillis();
        List<Callback> tasks;
        synchronized (this.activities) {
            // Copied under the lock, so callbacks can add or remove activities without holding the
            // lock or changing the list while it is iterated.
            tasks = new ArrayList<>(this.activities);
        }

        for (Callback task : tasks) {
            try {
                task.handle(newDate);
            } catch (Exception e) {
                // A failing activity is logged and the remaining activities still run.
                AppLog.logError("Error running overnight activity: " + e, e);
            }
        }

        AppLog.logInfo("Overnight activities completed, time: " + this.newCalendar(Long.MAX_VALUE).toString());
        this.running = false;
    }

    /**
     * Changes the time zone of the caller's calendar in place.
     */
    public void checkDayCross(OffsetCalendar calendarNow) {
        TimeZone timeZone = this.getTimeZone();
        if (null != timeZone) {
            calendarNow.setTimeZone(timeZone);
        }

        String newDate = calendarNow.toDateString();
        // A date already seen returns at once, so repeated calls within one day do nothing.
        if (this.seenDays.contains(newDate)) {
            return;
        }

        this.seenDays.add(newDate);
        // The first date ever seen only sets the day fields, without running activities.
        if (this.seenDays.size() > 1) {
            // toDateString must be all digits, or parseInt throws a NumberFormatException.
            int newDateNumeric = Integer.parseInt(newDate);
            // a date earlier than one already seen is not a day cross
            for (String ds : this.seenDays) {
                int dsNumeric = Integer.parseInt(ds);
                // If any seen date is numerically larger, the new date is earlier, as after a
                // clock moved back. It is recorded but nothing else happens, not even initDay.
                if (newDateNumeric < dsNumeric) {
                    return;
                }
            }

            AppLog.logInfo("Day cross detected: " + calendarNow + ", starting overnight activities...");
            // runIfDue may skip the activities, but the day fields below are still recomputed.
            this.runIfDue(calendarNow);
        }

        this.initDay(calendarNow, false);
    }

    public void setTimeZone(TimeZone tz, String tzStr) {
        TimeZoneHolder originalTH = this.timeZoneHolder;
        // One volatile write publishes the zone and its name together.
        this.timeZoneHolder = new TimeZoneHolder(tz, tzStr, null);
        AppLog.logInfo("OvernightManager timezone set to [" + this.timeZoneHolder + "]; " + " original=[" + originalTH + "]");
        // recalculateOnly is true, so previousDate and seenDays stay as they are.
        this.initDay(this.newCalendar(Long.MAX_VALUE), true);
    }

    public final synchronized String getProperty(String name) {
        return this.properties.get(name);
    }

    public final synchronized void setProperty(String name, String value) {
        this.properties.put(name, value);
    }

    /**
     * Lets DayInitCallback reach the private initDay.
     */
    static void dayInitFor(OvernightManager om, OffsetCalendar currentDate, boolean recalculateOnly) {
        om.initDay(currentDate, recalculateOnly);
    }
}
