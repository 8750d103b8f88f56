package obtator.jconnection;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jconnection.validate.ConnectionValidationCallback;
import obtator.jconnection.validate.HeartbeatMonitor;
import obtator.jfix.HeartbeatMessage;
import obtator.jfix.TestRequestMessage;
import obtator.jutils.NamedThread;

/**
 * The ping thread of a logged-in session: each interval it counts received data as an answer,
 * then lets the heartbeat monitor send a heartbeat (35=0) or a test request (35=1), or disconnect
 * with NO_PING_RESPONSE when the session has been silent too long.
 */
class PingThread extends NamedThread implements ConnectionCallbacks {
	private static final Logger LOG = LogManager.getLogger(PingThread.class);

	private final BaseConnection connection;
	private final ConnectionValidationCallback responder;
	private final int sessionId;
	private final int intervalMs;
	private final HeartbeatMonitor monitor = new HeartbeatMonitor();
	private int testRequestId;

	PingThread(BaseConnection connection, ConnectionValidationCallback responder, int sessionId, int intervalMs,
			String name) {
		super(name);
		this.connection = connection;
		this.responder = responder;
		this.sessionId = sessionId;
		this.intervalMs = intervalMs > 0 ? intervalMs : HeartbeatMonitor.MIN_INTERVAL_MILLIS;
		setDaemon(true);
	}

	@Override
	public void run() {
		// The heartbeat clock starts with the session.
		monitor.recordHeartbeat(false);
		while (!isInterrupted() && connection.isConnected() && connection.getCurrentSessionId() == sessionId) {
			if (!sleepFor(intervalMs)) {
				return;
			}
			if (connection instanceof ConnectionWithListener) {
				ConnectionWithListener listening = (ConnectionWithListener) connection;
				if (listening.isListening()) {
					listening.clearListening();
				}
			}
			monitor.checkHeartbeat(sessionId, responder, this, intervalMs);
		}
	}

	@Override
	public void setHandler(DisconnectDetails details) {
		LOG.warn("Ping disconnects: {}", details);
		interrupt();
		connection.fireDisconnect(details);
	}

	/**
	 * Sends a heartbeat ('0') or a test request ('1') and returns the text sent.
	 */
	@Override
	public String readText(int msgType) throws IOException {
		String text;
		if (msgType == '1') {
			text = new TestRequestMessage("TEST" + (++testRequestId)).encode();
		} else {
			text = new HeartbeatMessage(null).encode();
		}
		connection.write(obtator.jfix.FixMessage.toBytes(text));
		if (msgType != '1') {
			monitor.recordHeartbeat(false);
		}
		return obtator.jfix.FixMessage.toPrintable(text);
	}

	@Override
	public void connect() {
		monitor.clearLongTimeMode();
	}

	@Override
	public void disconnect() {
		interrupt();
	}
}
