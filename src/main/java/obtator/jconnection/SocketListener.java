package obtator.jconnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.NamedThread;

/**
 * The reader thread of one socket: appends what arrives to the connection's receive buffer, with
 * the arrival times, and feeds the socket tracker. The dispatcher cuts the buffer into frames.
 * An end of stream or a read error while not stopped is reported as a broken socket.
 */
public class SocketListener extends NamedThread {
	private static final Logger LOG = LogManager.getLogger(SocketListener.class);
	private static final int CHUNK_SIZE = 8192;
	private static final int POLL_TIMEOUT_MS = 500;

	private final int sessionId;
	private final ConnectionWithListener connection;
	private final SessionSocket sessionSocket;
	private final InputStream input;
	private final SocketDataSink tracker;
	private final TimestampBuffer timestamps;
	private volatile boolean stopped;

	public SocketListener(int sessionId, String appName, ConnectionWithListener connection, boolean encrypted)
			throws IOException {
		super("Listener-" + appName);
		this.sessionId = sessionId;
		this.connection = connection;
		this.sessionSocket = connection.getSessionSocket();
		if (this.sessionSocket == null) {
			throw new IOException("No socket to listen on");
		}
		this.sessionSocket.getSocket().setSoTimeout(POLL_TIMEOUT_MS);
		this.input = this.sessionSocket.getSocket().getInputStream();
		this.tracker = ByteSinkFactory.create(appName, false, true);
		// Arrival times only match the bytes when they are not decrypted on the way.
		this.timestamps = encrypted ? new NullTimestampBuffer() : new ListTimestampBuffer();
		setDaemon(true);
	}

	public int getSessionId() {
		return sessionId;
	}

	public SessionSocket getSessionSocket() {
		return sessionSocket;
	}

	public boolean isActive() {
		return isAlive() && !stopped;
	}

	/**
	 * Stops reading; the socket is closed only when asked, so a kept socket can be reused.
	 */
	public void stop(boolean disconnectSocket) {
		stopped = true;
		interrupt();
		if (disconnectSocket) {
			sessionSocket.disconnect();
		}
	}

	@Override
	public void run() {
		LOG.info("Listening on {} for session {}", sessionSocket, sessionId);
		byte[] chunk = new byte[CHUNK_SIZE];
		try {
			while (!stopped) {
				int count;
				try {
					count = input.read(chunk);
				} catch (SocketTimeoutException e) {
					continue;
				}
				if (count < 0) {
					onBroken("end of stream");
					return;
				}
				if (count == 0) {
					continue;
				}
				tracker.onData(chunk, count);
				timestamps.addMarker(count);
				timestamps.discardUpTo(count);
				ReceiveBuffer buffer = connection.getSocketData();
				if (buffer == null) {
					return;
				}
				buffer.appendWithRecords(chunk, count, timestamps.getCurrent());
				connection.setListening();
			}
		} catch (IOException e) {
			onBroken(e.toString());
		} finally {
			ReceiveBuffer buffer = connection.getSocketData();
			if (buffer != null && !stopped) {
				synchronized (buffer) {
					buffer.setClosed(true);
					buffer.notifyAll();
				}
			}
			LOG.info("Listener for session {} ended", sessionId);
		}
	}

	private void onBroken(String why) {
		if (stopped) {
			return;
		}
		LOG.warn("Socket {} broken: {}", sessionSocket, why);
		tracker.dumpTracking();
		connection.disconnectOnBrokenSocket(sessionId);
	}
}
