/*
 * Supplies an adjusted clock: system time, or a fixed time when one is set, plus a shared offset
 * learned from server-reported time, together with formatting helpers for that clock.
 * adjustTimeOffset sets the offset and starts one sync thread from the factory once the offset is
 * non-zero, while runClockMonitor resets the offset to zero when the system clock jumps. The
 * static format methods share one local and one UTC calendar instance, so they are synchronized on
 * the class to keep each set-then-format pair atomic.
 */
package obtator.jutils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import jutils.DatePartFormat;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import obtator.jconnection.NetworkTimestamp;

public class OffsetCalendar extends GregorianCalendar {
   private static final Logger log = LogManager.getLogger(OffsetCalendar.class);
   private static final int MIN_SKEW_MS = 100;
   public static final int MILLIS_PER_SECOND = 1000;
   private static final int CHECK_INTERVAL_MS = 5000;
   private static final OffsetCalendar utcCalendar;
   private static final OffsetCalendar localCalendar;
   private static final OffsetCalendar offsetCalendar;
   private static final SimpleDateFormat shortDateFormat = new DatePartFormat("MMM d");
   private static final SimpleDateFormat timestampFormat = new DatePartFormat("MMM d, y HH:mm:ss z");
   /**
    * Milliseconds added to the base time; volatile because the monitor thread and message handlers
    * write it while other threads read it.
    */
   private static volatile long timeOffset;
   private static volatile long offsetDelta;
   /**
    * When non-zero, replaces System.currentTimeMillis as the base time.
    */
   private static volatile long fixedTime;
   private static final AtomicBoolean clockChanged;
   private static Thread syncThread;
   private static ThreadProvider syncFactory;

   static {
      clockChanged = new AtomicBoolean();
      localCalendar = new OffsetCalendar();
      offsetCalendar = new OffsetCalendar();
      utcCalendar = new OffsetCalendar();
      utcCalendar.setTimeZone(TimeConfig.UTC);
      syncFactory = new ClockThreadProvider();
   }

   static void startMonitor() {
      runClockMonitor();
   }

   public static final long getTimeOffset() {
      return timeOffset;
   }

   public static long getOffsetDelta() {
      return offsetDelta;
   }

   public static void setFixedTime(long time) {
      fixedTime = time;
   }

   public static void setSyncFactory(ThreadProvider factory) {
      syncFactory = factory;
   }

   public OffsetCalendar() {
      this.setTimeInMillis(getOffsetTime());
   }

   public OffsetCalendar(long timestamp) {
      this.setTimeInMillis(timestamp);
   }

   @Override
   public void setTimeZone(TimeZone tz) {
      // Completing before and after keeps the same instant across the zone change, so the fields
      // are recomputed for the new zone rather than the time being rebuilt from fields of the old
      // zone.
      this.complete();
      super.setTimeZone(tz);
      this.complete();
   }

   public static synchronized String getCurrentTime() {
      localCalendar.setTimeInMillis(getOffsetTime());
      return localCalendar.toTimeStringMillis();
   }

   public static synchronized String getRawLocalTime() {
      localCalendar.setTimeInMillis(getBaseTime());
      return localCalendar.toTimeStringMillis();
   }

   public static synchronized String getCurrentTimeHms() {
      localCalendar.setTimeInMillis(getOffsetTime());
      return localCalendar.toTimeString();
   }

   public static synchronized String getCurrentDateTime() {
      localCalendar.setTimeInMillis(getOffsetTime());
      return formatIsoDate(localCalendar) + " " + localCalendar.toTimeString();
   }

   public static synchronized String getShortDateTime() {
      long ms = getOffsetTime();
      localCalendar.setTimeInMillis(ms);
      String date = shortDateFormat.format(ms);
      return date + " " + localCalendar.toShortTime();
   }

   public static synchronized String getFullDateTime() {
      long ms = getOffsetTime();
      localCalendar.setTimeInMillis(ms);
      return timestampFormat.format(ms);
   }

   public static synchronized void setLocalTimeZone(TimeZone timeZone) {
      if (timeZone != localCalendar.getTimeZone()) {
         localCalendar.setTimeZone(timeZone);
      }
   }

   public final String toTimeStringMillis() {
      // Calendar fields 11 to 14 are hour of day, minute, second and millisecond, giving
      // HH:mm:ss:SSS, for example 09:05:07:042.
      return padTwoDigits(this.get(11)) + ":" + padTwoDigits(this.get(12)) + ":" + padTwoDigits(this.get(13)) + ":" + padThreeDigits(this.get(14));
   }

   public String toShortTime() {
      int epoch = this.getEpochSeconds();
      // 0 and 1 seconds past the epoch are shown as fixed placeholders
      if (epoch == 0) {
         return "??:??";
      }
      return epoch == 1 ? "00:00" : this.toHourMinute();
   }

   public int getEpochSeconds() {
      return (int)(super.getTimeInMillis() / MILLIS_PER_SECOND);
   }

   protected String toHourMinute() {
      return padTwoDigits(this.get(11)) + ":" + padTwoDigits(this.get(12));
   }

   public final String toTimeString() {
      return padTwoDigits(this.get(11)) + ":" + padTwoDigits(this.get(12)) + ":" + padTwoDigits(this.get(13));
   }

   public static final String formatYearMonthDay(Calendar calendar) {
      // Calendar months start at 0, hence the +1. Month index 2 with day 5 yields the year
      // followed by 0305; the fixed width keeps these strings ordered like the dates for
      // four-digit years.
      int month = calendar.get(2) + 1;
      int day = calendar.get(5);
      StringBuilder builder = new StringBuilder();
      builder.append(calendar.get(1));
      if (month < 10) {
         builder.append('0');
      }

      builder.append(month);
      if (day < 10) {
         builder.append('0');
      }

      builder.append(day);
      return builder.toString();
   }

   public static final String formatIsoDate(Calendar calendar) {
      return String.format("%s-%s-%s", calendar.get(1), padTwoDigits(calendar.get(2) + 1), padTwoDigits(calendar.get(5)));
   }

   public final String toDateString() {
      return formatYearMonthDay(this);
   }

   public final String toUtcDateTime() {
      // Works on a copy so this calendar's own time zone is left unchanged; the output has the
      // form yyyyMMdd-HH:mm:ss.
      OffsetCalendar date = this.copy();
      date.setTimeZone(TimeConfig.UTC);
      return date.toDateString() + "-" + date.toTimeString();
   }

   public static final synchronized String getUtcDateTime() {
      utcCalendar.setTimeInMillis(getOffsetTime());
      return utcCalendar.toDateString() + "-" + utcCalendar.toTimeString();
   }

   public OffsetCalendar copy() {
      OffsetCalendar ts = new OffsetCalendar(this.getTimeInMillis());
      ts.setTimeZone(this.getTimeZone());
      return ts;
   }

   /**
    * Logs the server time against local time in both UTC and the local zone, with their difference
    * in seconds; the handling delta is local time minus the first timestamp, shown as n/a when
    * there are no timestamps.
    */
   protected static void logReportedTime(String method, long ccpServerTime, long localTime, List<NetworkTimestamp> timestamps) {
      Date ccpDate = new Date(ccpServerTime);
      Date localDate = new Date(localTime);
      long differenceMillis = ccpDate.getTime() - localDate.getTime();
      long handlingDelta;
      if (timestamps != null && !timestamps.isEmpty()) {
         handlingDelta = localTime - timestamps.get(0).getTimestamp();
      } else {
         handlingDelta = Long.MAX_VALUE;
      }

      String pattern = "yyyy-MM-dd HH:mm:ss.SSS (z)";
      DateFormat localFormat = new DatePartFormat(pattern);
      DateFormat utcFormat = new DatePartFormat(pattern);
      utcFormat.setTimeZone(TimeConfig.UTC);
      String deltaDisplay = handlingDelta != Long.MAX_VALUE ? "" + handlingDelta : "n/a";
      log.info(String.format(Locale.US, "CCP reported time: %s [%d], local time: %s, local time: %s, difference in seconds: %.3f, handling delta:%s [%s]",
            utcFormat.format(ccpDate), ccpServerTime, utcFormat.format(localDate), localFormat.format(localDate),
            differenceMillis * 1.0 / 1000.0, deltaDisplay, method));
   }

   public static final void adjustFromMessage(long ccpServerTime, List<NetworkTimestamp> timestamps, String msg) {
      long base = adjustTimeOffset(ccpServerTime, timestamps, false);
      // adjustTimeOffset returns the base time it read, and the report is logged only when that
      // value is positive.
      if (base > 0L) {
         logReportedTime("Msg" + msg, ccpServerTime, base, timestamps);
      }

   }

   /**
    * Derives the offset as server time plus handling delay minus local base time, and returns that
    * base time whether or not the offset changed. It gives up when more than one timestamp is
    * supplied. Example: base 1,000,000, one timestamp at 999,950 and server time 1,005,000 give a
    * delay of 50 and an offset of 5,050.
    */
   protected static final long adjustTimeOffset(long ccpServerTime, List<NetworkTimestamp> timestamps, boolean setValue) {
      long base = getBaseTime();
      long previousOffset = timeOffset;
      long handlingDelta = 0L;
      if (timestamps != null && !timestamps.isEmpty()) {
         if (timestamps.size() > 1) {
            return base;
         }

         handlingDelta = Math.max(base - timestamps.get(0).getTimestamp(), 0L);
      }

      // skip when the message waited too long before being handled
      if (handlingDelta > 100L) {
         return base;
      }

      long suggestedOffset = ccpServerTime + handlingDelta - base;
      // Unless setValue is set, a negative offset is refused only when it would move the local
      // calendar date to an earlier day; negative offsets that stay within the same day are
      // accepted.
      if (!setValue && suggestedOffset < 0L) {
         offsetCalendar.setTimeInMillis(base);
         String now = formatYearMonthDay(offsetCalendar);
         offsetCalendar.setTimeInMillis(base + suggestedOffset);
         String suggested = formatYearMonthDay(offsetCalendar);
         if (suggested.compareTo(now) < 0) {
            log.warn("Setting time offset SKIPPED: now {} suggested {}, suggestedOffset {}", now, suggested, suggestedOffset);
            return base;
         }
      }

      timeOffset = suggestedOffset;
      offsetDelta = timeOffset - previousOffset;
      log.info("Setting time offset to {} diff {}", timeOffset, offsetDelta);
      // Only one sync thread is ever started, on the first non-zero offset; if the factory is null
      // or returns null, a later call tries again.
      if (timeOffset != 0L && syncThread == null) {
         if (syncFactory == null) {
            return base;
         }

         syncThread = syncFactory.createThread();
         if (syncThread != null) {
            syncThread.start();
         }
      }

      return base;
   }

   public static final long getOffsetTime() {
      return getBaseTime() + timeOffset;
   }

   private static final long getBaseTime() {
      return getRawTime();
   }

   public static final long getRawTime() {
      return fixedTime != 0L ? fixedTime : System.currentTimeMillis();
   }

   public static final String padTwoDigits(int value) {
      return value < 10 ? "0" + value : "" + value;
   }

   protected static final String padThreeDigits(int value) {
      // Example: 7 gives 007, 42 gives 042 and 123 stays 123.
      return (value < 10 ? "00" : (value < 100 ? "0" : "")) + value;
   }

   /**
    * Never returns, so startMonitor must run on a thread of its own. It polls the base time every
    * five seconds and remembers the last reading; an interrupted sleep is logged and polling goes
    * on.
    */
   private static void runClockMonitor() {
      log.info("Starting");
      long lastCheck = getBaseTime();

      while(true) {
         try {
            Thread.sleep(CHECK_INTERVAL_MS);
         } catch (InterruptedException e) {
            log.error(e);
         }

         long currentTime = getBaseTime();
         // a backwards step or a jump far beyond the sleep interval means the clock was changed
         if (currentTime < lastCheck || currentTime - lastCheck > 10000L) {
            log.info("SYSTEM CLOCK HAS BEEN CHANGED BY USER; RESETTING TIME OFFSET TO ZERO");
            timeOffset = 0L;
            // The offset stays zero until the next adjustTimeOffset call sets a new one.
            clockChanged.set(true);
         }

         lastCheck = currentTime;
      }
   }
}
