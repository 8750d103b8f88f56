/*
 * Fixed decimal precisions, each holding a maximum fraction-digit count, a DecimalFormat with
 * grouping off for display, and a lazily cached rounding step for DecimalValue. round scales
 * DecimalValue.UNIT by the digit count, caches the result in the constant and rounds to it.
 * UNEXPECTED passes values through unchanged.
 */
package jutils;

import java.text.DecimalFormat;

public enum JtsDecimal$Precision {
    QUANTITY(6),QUANTITY_CRYPTO(9),MONEY(4),PRICE(8),CHARTS_VOLUME(4),UNEXPECTED(16),TWO_DECIMAL(2),THREE_DECIMAL(3),ZERO(0);

    private final  DecimalFormat m_df;
    private final  int m_maxFractionDigits;
    private DecimalValue m_precision;

    public int maxFractionDigits() {
        return m_maxFractionDigits;
    }

    private JtsDecimal$Precision(final int maxFractionDigits) {
        this.m_df = new GroupingDecimalFormat();
        this.m_maxFractionDigits = maxFractionDigits;
        this.m_df.setMaximumFractionDigits(maxFractionDigits);
        this.m_df.setGroupingUsed(false);
    }

    public DecimalValue round(DecimalValue value) {
        // The step is built once, on the first call made while ArString.getState() returns 0.
        if (ArString.getState() == 0 && this.m_precision == null) {
            m_precision = DecimalValue.UNIT.scaledBy(this.m_maxFractionDigits);
        }
        if (this == JtsDecimal$Precision.UNEXPECTED) {
            return value;
        }
        return DecimalValue.roundTo(value, this.m_precision);
    }


    public final  String format(final double d) {
        return this.m_df.format(d);
    }

    public static JtsDecimal$Precision quantityPrecision(boolean crypto) {
      return crypto ? JtsDecimal$Precision.QUANTITY_CRYPTO : QUANTITY;
    }}
