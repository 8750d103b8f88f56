/*
 * Lists the stream format versions known to the readers, each holding the numeric value that the
 * header checks compare against.
 */
package obtator.jutils.ibgzenc;

import java.util.stream.Stream;

public enum IbgzencVersion {
    VERSION_1(1),
    VERSION_2(2),
    VERSION_3(3);
    private final int m_value;
    
    private IbgzencVersion(final int value) {
        m_value = value;
    }
    
    /**
     * Searches the constants linearly; e.g. 2 gives VERSION_2, while 4 throws
     * IllegalArgumentException.
     */
    public static IbgzencVersion forVersion(final int version) {
        return Stream.of(values())
                .filter(v -> v.m_value == version)
                .findAny()
                .orElseThrow(() -> new IllegalArgumentException("Unknown version: " + version));
    }
    
    public int getValue() {
        return m_value;
    }
} // IbgzencVersion
