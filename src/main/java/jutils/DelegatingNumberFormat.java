/*
 * Wraps another NumberFormat and passes every format and parse call to it, while the
 * minimum-integer-digits setting is read from this wrapper itself.
 */
package jutils;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class DelegatingNumberFormat extends NumberFormat {
    private final NumberFormat delegate;
    private final FieldPosition fieldPosition;

    public DelegatingNumberFormat(NumberFormat delegate) {
        this.fieldPosition = new FieldPosition(0);
        this.delegate = delegate;
    }

    @Override
    public int getMinimumIntegerDigits() {
        // The shared integer-digit policy is applied to this wrapper's own setting, not to the
        // delegate's.
        return GroupingDecimalFormat.fixMinIntegerDigits(this, super.getMinimumIntegerDigits());
    }

    @Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
        return this.delegate.format(number, toAppendTo, pos);
    }

    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
        return this.delegate.format(number, toAppendTo, pos);
    }

    @Override
    public Number parse(String source, ParsePosition parsePosition) {
        return this.delegate.parse(source, parsePosition);
    }
}
