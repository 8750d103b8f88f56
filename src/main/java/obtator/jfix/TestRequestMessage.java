/*
 * Builds a message of type '1' that always appends field 112 with its payload, and can produce the
 * matching heartbeat reply.
 */
package obtator.jfix;

public class TestRequestMessage extends FixMessage {

    private final String payload;

    public TestRequestMessage(String payload) {
        super('1');
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "TestRequest " + payload;
    }

    @Override
    public void encodeBody(StringBuffer sb) {
        appendField(sb, 112, payload);
    }

    /**
     * The reply reuses this request's payload, so both messages carry the same field 112 value.
     */
    public HeartbeatMessage toHeartbeatMessage() {
        return new HeartbeatMessage(payload);
    }
    
}
