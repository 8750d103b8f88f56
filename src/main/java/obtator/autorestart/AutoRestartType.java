/*
 * Lists the kinds of restart, each with a fixed integer code (DAILY is 1, ON_DEMAND is 2).
 * getValue and forValue convert between constants and codes.
 */
package obtator.autorestart;

import java.util.stream.Stream;

/**
 * The kind of automatic restart.
 */
public enum AutoRestartType {
    DAILY(1),
    ON_DEMAND(2);

    private final int m_value;

    AutoRestartType(int value)
    {
        m_value = value;
    }

    /**
     * Does a linear search over the constants. For example, forValue(2) returns ON_DEMAND and
     * forValue(3) throws IllegalArgumentException with "Unknown value: 3". Codes must stay unique,
     * or findAny may return either match.
     */
    public static AutoRestartType forValue(int value)
    {
        return Stream.of(AutoRestartType.values())
                .filter(t -> t.m_value == value)
                .findAny()
                .orElseThrow(() -> new IllegalArgumentException("Unknown value: " + value));
    }

    public int getValue()
    {
        return m_value;
    }

    public boolean isDaily()
    {
        return equals(DAILY);
    }

    public boolean isOnDemand()
    {
        return equals(ON_DEMAND);
    }
}
