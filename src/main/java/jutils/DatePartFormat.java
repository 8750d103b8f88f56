/*
 * Derives, from this date format's own pattern, a second format holding only its date letters or
 * only its time letters. getDateFormat and getTimeFormat each build their part once through
 * filterPattern and cache it in a field, so a pattern applied to this object afterwards is not
 * reflected in a part already built. filterPattern keeps only the characters that a table check
 * accepts, e.g. "yyyy-MM-dd HH:mm:ss" yields "yyyy-MM-dd" and "HH:mm:ss".
 */
package jutils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;

import obtator.jutils.CollectionUtils;

public class DatePartFormat extends SimpleDateFormat {
    @Deprecated
    private static final Character[] TIME_PATTERN_CHARS = new Character[]{'a', 'H', 'k', 'K', 'h', 'm', 's', 'S', ':'};
    @Deprecated
    private static final Character[] DATE_PATTERN_CHARS = new Character[]{'G', 'y', 'Y', 'M', 'w', 'W', 'D', 'd', 'F', 'E', 'u', '-'};
    /**
     * Lazily built date-only part; null until getDateFormat is first called.
     */
    private DatePartFormat dateFormat;
    /**
     * Lazily built time-only part; null until getTimeFormat is first called.
     */
    private DatePartFormat timeFormat;

    public DatePartFormat() {
    }

    public DatePartFormat(String pattern) {
        super(pattern);
    }

    public DatePartFormat(String pattern, Locale locale) {
        super(pattern, locale);
    }

    public DatePartFormat(String pattern, TimeZone tz) {
        super(pattern);
        this.setTimeZone(tz);
    }

    @Deprecated
    public DatePartFormat getTimeFormat() {
        if (this.timeFormat == null) {
            this.timeFormat = this.filterPattern(this, DatePartFormat::isTimePatternChar);
        }

        return this.timeFormat;
    }

    @Deprecated
    public DatePartFormat getDateFormat() {
        if (this.dateFormat == null) {
            this.dateFormat = this.filterPattern(this, DatePartFormat::isDatePatternChar);
        }

        return this.dateFormat;
    }

    private DatePartFormat filterPattern(SimpleDateFormat format, Predicate<Character> criteria) {
        StringBuilder buff = new StringBuilder();
        char[] chars = format.toPattern().toCharArray();
        int length = chars.length;

        for (int index = 0; index < length; ++index) {
            char c = chars[index];
            // Characters outside the chosen table are dropped, including spaces and quote marks,
            // while matching letters inside quoted text are kept.
            if (criteria.test(c)) {
                buff.append(c);
            }
        }

        // The derived format comes from the single-pattern constructor, so this format's locale
        // and time zone are not copied into it.
        return new DatePartFormat(buff.toString().trim());
    }

    private static boolean isDatePatternChar(Character c) {
        return CollectionUtils.contains(DATE_PATTERN_CHARS, c);
    }

    private static boolean isTimePatternChar(Character c) {
        return CollectionUtils.contains(TIME_PATTERN_CHARS, c);
    }
}
