package obtator.jutils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * Manage information about the week
 *
 */
public class WeekDays {

    /**
     * Keys are Calendar day constants, from 1 for Sunday to 7 for Saturday.
     */
    private static final Hashtable<Integer, String> dayNames = new Hashtable<>();
    private static final Hashtable<String, Integer> dayNumbers = new Hashtable<>();
    private static final int[] weekOrder;

    static {
        dayNames.put(Calendar.MONDAY, "Mon");
        dayNames.put(Calendar.TUESDAY, "Tue");
        dayNames.put(Calendar.WEDNESDAY, "Wed");
        dayNames.put(Calendar.THURSDAY, "Thu");
        dayNames.put(Calendar.FRIDAY, "Fri");
        dayNames.put(Calendar.SATURDAY, "Sat");
        dayNames.put(Calendar.SUNDAY, "Sun");

        // Keys are lowercase. dayNumber lowercases its input, returns -1 for unknown names, and
        // throws for null.
        dayNumbers.put("mon", Calendar.MONDAY);
        dayNumbers.put("tue", Calendar.TUESDAY);
        dayNumbers.put("wed", Calendar.WEDNESDAY);
        dayNumbers.put("thu", Calendar.THURSDAY);
        dayNumbers.put("fri", Calendar.FRIDAY);
        dayNumbers.put("sat", Calendar.SATURDAY);
        dayNumbers.put("sun", Calendar.SUNDAY);

        //determine first day of week ordering
        weekOrder = new int[7];
        // The first day is assumed to be 1 to 7. A first day of 2 gives [2,3,4,5,6,7,1].
        int firstDayOfWeek = new OffsetCalendar().getFirstDayOfWeek();
        int j = 0;
        for (int i = firstDayOfWeek; i <= 7 ; i++) {
            weekOrder[j++] = i;
        }
        for (int i = 1; i < firstDayOfWeek; i++) {
            weekOrder[j++] = i;
        }
    }

    private WeekDays() {}

    public static String dayName(int day) {
        return dayNames.get(new Integer(day));
    }

    public static int dayNumber(String day) {
        Integer result = dayNumbers.get(day.toLowerCase());
        return (result == null) ? (-(1)) : (result);
    }

    // previous weekday: Sunday, Monday and Saturday all lead back to Friday
    public static int previousDay(int day) {
        return ((day == (1)) || (day == (7)) || (day == (2)))
            ? (6)
            : (day - (1));
    }

    // next weekday: Friday, Saturday and Sunday all lead on to Monday
    public static int nextDay(int day) {
        return ((day == (1)) || (day == (7)) || (day == (6)))
            ? (2)
            : (day + (1));
    }

    /**
     * @return an array of days set in the order of the first day of the week
     */
    public static int[] getWeekOrder() {
        // The shared array is returned, so changes by a caller affect every later user.
        return weekOrder;
    }

    /**
    * Provide the names of seven days, going backwards from the given
    * day (1 = Sunday) and wrapping from Sunday to Saturday.
    *
    * @param dayID the day to start from
    * @return just days in order
    */
    public static String[] dayNamesFrom(int dayID) {

        List<String> days = new ArrayList<>();
        // Starting from 3 this gives Tue, Mon, Sun, Sat, Fri, Thu, Wed.
        while (days.size() < 7) {
            days.add(dayName(dayID));
            dayID--;
            if (dayID < 1) {
             dayID = 7;
            }
        }
        return days.toArray(new String[days.size()]);
    }

    /**
     * Get the day names in the order of how the week starts.
     *
     * @return string array of the day names
     * @see #dayNamesFrom(int)
     */
    public static String[] dayNamesInOrder() {
        String[] result = new String[7];

        for (int i = 0; i < weekOrder.length; i++) {
            int day = weekOrder[i];
            result[i] = dayName(day);
        }

        return result;
    }

}
