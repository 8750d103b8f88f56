/*
 * Builds a message of type '0'; its body holds only field 112 with the payload, and a null payload
 * leaves the body empty.
 */
package obtator.jfix;

public class HeartbeatMessage extends FixMessage {

    private final String payload;

    public HeartbeatMessage(String payload) {
        super('0'); // Heartbeat
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "HeartBeat " + payload;
    }
    
    @Override
    public void encodeBody(StringBuffer sb) {
        // A heartbeat built from a test request echoes that request's payload in field 112.
        if (payload != null) {
            appendField(sb, 112, payload);
        }
    }

}
