/*
 * Maps integer network message codes 519 through 535 to named constants and back. A static table
 * filled from values() when the class loads lets fromValue look up a code, and any code without a
 * constant yields UNKNOWN.
 */
package obtator.jauthentication;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public enum NsMessageType {
    NS_ERROR_RESPONSE(519),
    NS_AUTH_START(520),
    NS_CONNECT_REQUEST(521),
    NS_DEMO_REQUEST(522),
    NS_CONNECT_RESPONSE(523),
    NS_REDIRECT(524),
    NS_FIX_START(525),
    NS_NEWCOMMPORTTYPE(526),
    NS_BACKUP_HOST(527),
    NS_MISC_URLS_REQUEST(528),
    NS_MISC_URLS_RESPONSE(529),
    NS_TEST_REQUEST(530),
    NS_HEART_BEAT(531),
    NS_SECURE_CONNECT(532),
    NS_SECURE_CONNECTION_START(533),
    NS_SECURE_MESSAGE(534),
    NS_SECURE_ERROR(535),
    UNKNOWN(-1);
    
    private static final Map<Integer, NsMessageType> s_valueToEnum;
    private final int m_value;

    static {
        s_valueToEnum = new HashMap<>();
        // UNKNOWN is stored under -1, so fromValue(-1) finds it by lookup; if two constants shared
        // a value, the later one would win.
        Stream.of(NsMessageType.values()).forEach(t -> NsMessageType.s_valueToEnum.put(t.m_value, t));
    }

    private NsMessageType(int value) {
        this.m_value = value;
    }

    public static NsMessageType fromValue(int type) {
        return s_valueToEnum.getOrDefault(type, UNKNOWN);
    }

    public int getValue() {
        return this.m_value;
    }
}
