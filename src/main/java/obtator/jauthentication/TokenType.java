/*
 * Lists token kinds, each with a type code, a short name and a numeric value, plus predicates that
 * test either a raw value or an enum constant. The int predicates compare against the values 2, 4,
 * 16 and 256, not against the type codes.
 */
package obtator.jauthentication;

import java.util.stream.Stream;

public enum TokenType {
    /**
     * SOFT, PERMANENT, TWSRO and TST have distinct power-of-two values; PWD and UNKNOWN both use
     * -1 and a null name.
     */
    SOFT(0, "ST", 2L),
    PERMANENT(1, "PST", 4L),
    PWD(Integer.MAX_VALUE, null, -1L),
    TWSRO(3, "RST", 16L),
    TST(7, "TST", 256L),
    UNKNOWN(Integer.MAX_VALUE, null, -1L);

    private final int m_type;
    private final String m_name;
    private final long m_value;
    public static final long ST_TOKEN = 2L;
    public static final long PERMANENT_TOKEN = 4L;
    public static final long RST_TOKEN = 16L;
    public static final long TST_TOKEN = 256L;

    private TokenType(int type, String name, long value) {
        this.m_type = type;
        this.m_name = name;
        this.m_value = value;
    }

    public static TokenType forValue(long value) {
        // Example: a value of 8 matches no constant and throws IllegalArgumentException. A value
        // of -1 matches both PWD and UNKNOWN, and findAny's contract does not fix which of the two
        // is returned.
        return Stream.of(TokenType.values()).filter(tokenType -> tokenType.m_value == value).findAny().orElseThrow(() -> new IllegalArgumentException("Unknown token value: " + value));
    }

    public String tokenName() {
        return this.m_name;
    }

    public long getValue() {
        return this.m_value;
    }

    /**
     * n is widened to long, so isSoft(2) is true and isSoft(0), SOFT's type code, is false.
     */
    public static boolean isSoft(int n) {
        return (long)n == 2L;
    }

    public static boolean isSoft(TokenType tokenType) {
        return tokenType == SOFT;
    }

    public static boolean isPermanent(TokenType tokenType) {
        return tokenType == PERMANENT;
    }

    public static boolean isPermanent(int n) {
        return (long)n == 4L;
    }

    public static boolean isRst(int n) {
        return (long)n == 16L;
    }

    public static boolean isRst(TokenType tokenType) {
        return tokenType == TWSRO;
    }

    public static boolean isTst(int n) {
        return (long)n == 256L;
    }

    public static boolean isTst(TokenType tokenType) {
        return tokenType == TST;
    }
}
