/*
 * Applies one process-wide rule on whether a number format may show zero integer digits, for
 * example ".5" rather than "0.5". The rule lives in a static flag that fixMinIntegerDigits reads;
 * it updates the given format's minimum integer digits and returns the new value. This class
 * applies it on every read of the minimum and before each double is formatted, and the static
 * factories apply it once to the JDK formats they return for a locale.
 */
package jutils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Locale;

import obtator.ji18n.I18n;

public class GroupingDecimalFormat extends DecimalFormat {
    public static final char GROUPING_SEPARATOR = ',';
    private final transient FieldPosition fieldPosition;
    /**
     * Shared by every instance, by DelegatingNumberFormat and by the factories; volatile so a
     * change made on one thread is seen by the others.
     */
    private static volatile boolean allowZeroIntegerDigits = false;

    public static void setAllowZeroIntegerDigits(boolean allow) {
        allowZeroIntegerDigits = allow;
    }

    public GroupingDecimalFormat() {
        // Groups thousands, shows up to three fraction digits, and writes negatives with a leading
        // minus.
        this("#,##0.###;-#,##0.###");
    }

    public GroupingDecimalFormat(Locale locale) {
        this("#,##0.###;-#,##0.###", locale);
    }

    public GroupingDecimalFormat(String pattern) {
        this(pattern, I18n.defaultLocale);
    }

    public GroupingDecimalFormat(String pattern, Locale locale) {
        super(pattern, new DecimalFormatSymbols(locale));
        this.fieldPosition = new FieldPosition(0);
    }

    public GroupingDecimalFormat(String pattern, DecimalFormatSymbols symbols) {
        super(pattern, symbols);
        this.fieldPosition = new FieldPosition(0);
    }

    @Override
    public int getMinimumIntegerDigits() {
        return fixMinIntegerDigits(this, super.getMinimumIntegerDigits());
    }

    @Override
    public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
        // Re-applying the rule before each call picks up a flag change made since construction;
        // only this double overload does so here.
        withIntegerDigitPolicy(this);
        return super.format(number, result, fieldPosition);
    }

    // With zero integer digits allowed a minimum of one becomes zero; otherwise a minimum of zero becomes one.
    public static int fixMinIntegerDigits(NumberFormat format, int result) {
        // Example: flag on and minimum 1 turns into 0, so 0.5 prints as ".5"; flag off and minimum
        // 0 turns into 1, so it prints "0.5". Minimums above 1 stay as they are.
        boolean zeroAllowed = false;
        if (allowZeroIntegerDigits) {
            zeroAllowed = true;
            if (result == 1) {
                // The format itself is changed, not just the returned value.
                format.setMinimumIntegerDigits(0);
                result = 0;
            }
        }

        if (!zeroAllowed && result == 0) {
            format.setMinimumIntegerDigits(1);
            result = 1;
        }

        return result;
    }

    private static NumberFormat withIntegerDigitPolicy(NumberFormat format) {
        fixMinIntegerDigits(format, format.getMinimumIntegerDigits());
        return format;
    }

    public final String formatToString(double number) {
        // The instance's own FieldPosition is passed, since the caller only wants the text.
        return this.format(number, new StringBuffer(), this.fieldPosition).toString();
    }

    public static final NumberFormat getDefaultGeneral() {
        return getGeneral(I18n.defaultLocale);
    }

    public static final NumberFormat getGeneral(Locale locale) {
        // The rule is applied once here, at creation, so a later flag change does not reach the
        // returned format.
        return withIntegerDigitPolicy(NumberFormat.getInstance(locale));
    }

    public static final NumberFormat getDefaultNumber() {
        return getNumber(I18n.defaultLocale);
    }

    public static final NumberFormat getNumber(Locale locale) {
        return withIntegerDigitPolicy(NumberFormat.getNumberInstance(locale));
    }

    public static final NumberFormat getDefaultInteger() {
        return getInteger(I18n.defaultLocale);
    }

    public static final NumberFormat getInteger(Locale locale) {
        return withIntegerDigitPolicy(NumberFormat.getIntegerInstance(locale));
    }

    public static final NumberFormat getDefaultCurrency() {
        return getCurrency(I18n.defaultLocale);
    }

    public static final NumberFormat getCurrency(Locale locale) {
        return withIntegerDigitPolicy(NumberFormat.getCurrencyInstance(locale));
    }

    public static final NumberFormat getDefaultPercent() {
        return getPercent(I18n.defaultLocale);
    }

    public static final NumberFormat getPercent(Locale locale) {
        return withIntegerDigitPolicy(NumberFormat.getPercentInstance(locale));
    }
}
