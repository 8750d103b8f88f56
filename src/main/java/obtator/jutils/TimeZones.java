/*
 * Maps zone descriptions onto a fixed, ordered list of zone ids and builds display text for those
 * zones. A singleton created at class load joins the standard-time short name and id of every
 * listed zone into one comma-separated string. matchZone reads a mapping switch from the server
 * bridge and passes it to matchTimeZoneId. That method tries an exact id match, then zones with an
 * equal raw offset narrowed by a DST flag, then the nearest raw offset, and otherwise falls back
 * to America/New_York. formatOffset produces the same text layout that matchTimeZoneId parses.
 */
package obtator.jutils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import obtator.iserver.ServerState;

public class TimeZones {
    private static final String GMT_ZERO_ID = "GMT+0:00";
    private static final String GMT_ID = "GMT";

    public static final int DEFAULT_LEVEL = 5;
    public static final String ROLLING_LABEL = "(rolling)";

    /**
     * Order matters: when several entries share an offset or are equally near, matchTimeZoneId
     * returns the earliest one, and joinZoneNames lists the zones in this order.
     */
    private static String[] TIMEZONE_IDS = {
        "Pacific/Midway",   // -11:00
        "Pacific/Honolulu", // -10:00      Hawaii–Aleutian Time (HAT)
        "Pacific/Marquesas",    // -09:30   Marquesas Time
        "America/Anchorage",    // -09:00   Alaska Time (AKT)
        "America/Los_Angeles",  // -08:00   Pacific Time (PT)
        "America/Denver",   // -07:00   Mountain Time (MT)
        "America/Chicago",  // -06:00   Central Time (CT)
        "America/New_York", // -05:00   Eastern Time (ET)
        "America/Halifax",  // -04:00   Atlantic Time (AT)
        "America/Argentina/Buenos_Aires",   // -03:00   Argentina Time (ART)
        "America/Sao_Paulo",                // -03:00   Brasilia Time (BRT)
        "Atlantic/Cape_Verde",  // -01:00   Cape Verde Time (CVT)
        "Europe/London",                // 00:00     Greenwich Mean Time (GMT)
        "Africa/Casablanca",    // 00:00     Western European Time (WET)
        "Europe/Paris",             // +01:00   Central European Time (CET)
        "Africa/Tripoli",   // +02:00   Eastern European Time (EET)
        "Africa/Algiers",   // +01:00   Central European Time (CET)
        "Europe/Helsinki",  // +02:00   Eastern European Time (EET)
        "Asia/Baghdad",     // +03:00   Arabia Standard Time (AST)
        "Europe/Moscow",    // +03:00   Moscow Time (MSK)
        "Asia/Karachi",     // +05:00   Pakistan Standard Time (PKT)
        "Asia/Almaty",      // +06:00   Alma-Ata Time (ALMT)
        "Asia/Bangkok",     // +07:00   Indochina Time (ICT)
        "Asia/Hong_Kong",   // +08:00   Hong Kong Time (HKT)
        "Asia/Tokyo",       // +09:00   Japan Standard Time (JST)
        "Australia/Sydney", // +10:00   Australian Eastern Standard Time (AEST)
        "Pacific/Noumea",   // +11:00   Noumea Time (NCT)
        "Pacific/Fiji",     // +12:00   Fiji Time (FJT)
    };

    private static final String DST_SUFFIX = "DST";
    private static TimeZones INSTANCE;
    private static final String DEFAULT_ZONE_ID = "America/New_York";
    public static final String DEFAULT_ZONE_LABEL = "EST (" + DEFAULT_ZONE_ID + ")";

    private static final String DST_FORMAT = "%d (%s) DST";
    private static final String OFFSET_FORMAT = "%d (%s)";

    /**
     * Computed once, with the default locale in effect at class load, so later locale changes do
     * not alter it.
     */
    private String zoneList;

    static {
        INSTANCE = new TimeZones();
    }

    public static TimeZones getInstance() {
        return INSTANCE;
    }

    public String getZoneList() {
        return zoneList;
    }

    private TimeZones() {
        zoneList = joinZoneNames(TIMEZONE_IDS);
    }

    public static String joinZoneNames(String[] ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            String s = zoneDisplayName(id);
            // The comma goes before every entry except the first, so an empty array yields an
            // empty string.
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    public static String zoneDisplayName(String id) {
        // TimeZone.getTimeZone returns GMT for an unknown id, so an unknown id is shown with GMT's
        // name and id rather than the requested one.
        return describeZone(TimeZone.getTimeZone(id));
    }

    private static String describeZone(TimeZone tz) {
        String id = tz.getID();
        // Passing false asks for the standard-time name even during summer, so America/New_York
        // gives "EST (America/New_York)" in an English locale, matching DEFAULT_ZONE_LABEL.
        String s = tz.getDisplayName(false, TimeZone.SHORT, Locale.getDefault());

        s += " (" + id + ")";

        return s;
    }

    public static String extractParenthesized(String zone) {
        int pos1 = zone.indexOf('(');
        int pos2 = zone.indexOf(')');
        // "EST (America/New_York)" gives "America/New_York". If either parenthesis is missing, the
        // whole string is returned, and a ')' that comes before the first '(' makes substring
        // throw StringIndexOutOfBoundsException.
        return pos1 != -1 ? pos2 != -1 ? zone.substring(pos1 + 1, pos2) : zone : zone;
    }

    public static String formatOffset(TimeZone tz) {
        // The raw offset is in milliseconds and is printed in seconds, and the DST suffix depends
        // only on whether the zone observes daylight time at all. For example, America/New_York
        // gives "-18000 (America/New_York) DST".
        return tz.useDaylightTime() ? String.format(DST_FORMAT, tz.getRawOffset() / 1000, tz.getID()) : String.format(OFFSET_FORMAT, tz.getRawOffset() / 1000, tz.getID());
    }

    public static String matchZone(String ibzone) {
        return matchTimeZoneId(ibzone, ServerState.getBridge().isTimeZoneMappingEnabled());
    }

    /**
     * Maps a zone description of the form "offset (id) [DST]" to one of the known zone ids.
     * Without mapping the id from the parentheses is returned as is.
     */
    static String matchTimeZoneId(String ibzone, boolean mapZone) {
        if (ibzone != null) {
            StringTokenizer st = new StringTokenizer(ibzone);
            if (st.hasMoreTokens()) {
                String prefix = st.nextToken();
                // Input with fewer than two whitespace-separated tokens falls through to the
                // warning and the New York default. A third token sets dst only if it equals DST,
                // ignoring case, and any further tokens are ignored.
                if (st.hasMoreTokens()) {
                    String id = st.nextToken();
                    boolean dst = false;
                    if (st.hasMoreTokens()) {
                        dst = st.nextToken().equalsIgnoreCase(DST_SUFFIX);
                    }
                    // strip parentheses
                    if (id.length() > 2) {
                        // The first and last characters are dropped without checking that they are
                        // parentheses; an id of two characters or fewer is kept whole.
                        id = id.substring(1, id.length() - 1);
                    }
                    if (!mapZone) {
                        // With mapping off, the id is returned even if it is absent from
                        // TIMEZONE_IDS or unknown to TimeZone.
                        return id;
                    }
                    // validate id
                    for (String timezoneId : TIMEZONE_IDS) {
                        if (timezoneId.equals(id)) {
                            AppLog.logDebugMessage("Timezone " + ibzone + "; matched by id " + timezoneId);
                            return timezoneId;
                        }
                    }
                    try {
                        Integer offset = null;
                        try {
                            // The prefix is in seconds, so "-18000" becomes -18000000, the
                            // millisecond unit that getRawOffset uses.
                            offset = Integer.parseInt(prefix) * 1000;
                        } catch (NumberFormatException nfe) {
                            // prefix is not a number: take offset and daylight usage from the id
                            TimeZone ibTimezone = TimeZone.getTimeZone(id);
                            // A GMT result paired with a prefix other than "GMT" or "GMT+0:00"
                            // means the id was not recognised, so the default is returned at once
                            // without the final warning.
                            if (TimeZone.getTimeZone(GMT_ID).equals(ibTimezone) && !GMT_ID.equals(prefix) && !GMT_ZERO_ID.equals(prefix)) {
                                AppLog.logWarning("Error matching timezone '" + ibzone + "': ");
                                return DEFAULT_ZONE_ID;
                            }
                            offset = ibTimezone.getRawOffset();
                            dst = ibTimezone.useDaylightTime();
                        }

                        // collect zones with the same offset and remember the closest one
                        TimeZone closest = null;
                        List matches = new ArrayList();

                        for (String timezoneId : TIMEZONE_IDS) {
                            TimeZone tz = TimeZone.getTimeZone(timezoneId);
                            int tzOffset = tz.getRawOffset();
                            // Each entry is compared with the same offset. closest keeps the first
                            // entry at the smallest distance, because a later entry replaces it
                            // only when strictly nearer.
                            if (offset == tzOffset) {
                                matches.add(tz);
                            }
                            if (closest == null) {
                                closest = tz;
                            } else if (Math.abs(offset - tzOffset) < Math.abs(offset - closest.getRawOffset())) {
                                closest = tz;
                            }
                        }

                        // A single exact match wins whatever the DST flag says. For example,
                        // "-18000 (Foo/Bar)" gives -18000000, and only America/New_York has that
                        // raw offset.
                        if (matches.size() == 1) {
                            TimeZone tz = (TimeZone) matches.get(0);
                            AppLog.logDebugMessage("Timezone " + ibzone + "; one matched timezone " + tz);
                            return tz.getID();
                        }

                        if (matches.size() > 1) {
                            // try to find match by daylight time
                            Iterator iterator = matches.iterator();

                            while (iterator.hasNext()) {
                                TimeZone tz = (TimeZone) iterator.next();
                                // For a numeric prefix the flag comes from the DST token;
                                // otherwise it comes from the named zone.
                                if (dst == tz.useDaylightTime()) {
                                    AppLog.logDebugMessage("Timezone " + ibzone + "; matched timezone " + tz.getID() + " offset=" + tz.getRawOffset() + " useDaylight=" + tz.useDaylightTime());
                                    return tz.getID();
                                }
                            }

                            TimeZone first = (TimeZone) matches.get(0);

                            AppLog.logDebugMessage("Timezone " + ibzone + "; no matched by DST timezone, use first " + first);
                            return first.getID();
                        }

                        // find closest "winter" offset
                        if (closest != null) {
                            AppLog.logDebugMessage("Timezone " + ibzone + "; closest timezone " + closest.getID() + " offset=" + closest.getRawOffset() + " useDaylight=" + closest.useDaylightTime());
                            // closest is set on the first loop pass, so this path is taken
                            // whenever no exact offset matched. For example, "-12600 (X/Y)" is 30
                            // minutes from both America/Halifax and
                            // America/Argentina/Buenos_Aires, and Halifax is kept because it is
                            // listed first.
                            return closest.getID();
                        }
                    } catch (Exception e) {
                        // The exception is logged, then control falls through to the generic
                        // warning and the New York default.
                        AppLog.logWarningFormatted("Error matching timezone '" + ibzone + "': " + e, new Object[]{e});
                    }
                }
            }
        }

        AppLog.logWarning("Timezone not matched: " + ibzone);

        // This equals DEFAULT_ZONE_ID and is returned for null input, too few tokens and failed
        // matches.
        return "America/New_York";
    }
}
