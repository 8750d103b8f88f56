/*
 * Handles a server configuration notice: the key and value are read in order, only logged, and the
 * message then counts as one completed authentication step.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import obtator.jutils.AppLog;

/**
 * Configuration notice from the server (id 770): a key and a value, logged. It needs no reply.
 */
public class ConfigMessage extends AuthMessage {
    public static final int MESSAGE_ID = 770;

    private String key;
    private String value;

    public ConfigMessage() {
    }

    @Override
    public int getMessageId() {
        return MESSAGE_ID;
    }

    @Override
    public void reset() {
        super.reset();
        setSubtype(0);
        key = null;
        value = null;
    }

    @Override
    protected void readFields(ByteArrayInputStream stream) throws Exception {
        key = readString(stream);
        value = readString(stream);
    }

    @Override
    protected void writeFields(ByteArrayOutputStream stream) throws Exception {
        writeString(stream, key);
        writeString(stream, value);
    }

    @Override
    public void process(int requestId, AuthSession session, AuthListener listener, ChallengeUi challengeUi,
            Dispatcher dispatcher) throws Exception {
        // The pair is only logged; no setting is stored or applied here.
        AppLog.logInfo("Received config " + key + "=" + value);
        // Reported as a step with no data, so the login goes on without any reply to the server.
        listener.onAuthStep(requestId, null);
    }
}
