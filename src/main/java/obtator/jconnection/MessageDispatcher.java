package obtator.jconnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.NamedThread;

/**
 * The thread that takes whole frames out of the connection's receive buffer, which the socket
 * listener fills, and hands each one to processMessage. A frame is either a login-phase frame
 * with its header ("#%#%" and a 4-byte big-endian length of the rest) or a whole FIX message.
 */
public abstract class MessageDispatcher extends NamedThread {
	private static final Logger LOG = LogManager.getLogger(MessageDispatcher.class);
	public static final String FRAME_MARKER = "#%#%";
	static final int FRAME_HEADER_LENGTH = 8;
	private static final int FIX_TRAILER_LENGTH = 7;

	private final int sessionId;
	private final ConnectionWithListener connection;
	private volatile boolean ended;

	protected MessageDispatcher(String name, int sessionId, ConnectionWithListener connection) {
		super(name);
		this.sessionId = sessionId;
		this.connection = connection;
	}

	public final int getSessionId() {
		return sessionId;
	}

	public final ConnectionWithListener getConnection() {
		return connection;
	}

	protected abstract void processMessage(byte[] frame) throws Exception;

	/**
	 * Runs when the loop ends, after an interrupt or when the buffer is gone.
	 */
	protected void onDispatchEnd() {
	}

	/**
	 * Ends the loop after the current frame and leaves the rest of the buffer to whoever reads
	 * it next (the FIX side after the login).
	 */
	protected final void endDispatch() {
		ended = true;
	}

	public void joinWithTimeout(long timeoutMs) {
		try {
			join(timeoutMs);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public final void run() {
		LOG.info("Dispatcher {} started for session {}", getName(), sessionId);
		try {
			byte[] frame;
			while (!ended && (frame = nextMessage()) != null) {
				connection.logTraffic(true, frame);
				try {
					processMessage(frame);
				} catch (Exception e) {
					LOG.error("Error while dispatching a message in " + getName(), e);
				}
			}
		} finally {
			LOG.info("Dispatcher {} stopped for session {}", getName(), sessionId);
			onDispatchEnd();
		}
	}

	/**
	 * Waits for one whole frame and removes it from the buffer; null once interrupted or when
	 * the buffer is closed or replaced.
	 */
	private byte[] nextMessage() {
		final ReceiveBuffer buffer = connection.getSocketData();
		if (buffer == null) {
			return null;
		}
		synchronized (buffer) {
			while (!isInterrupted()) {
				byte[] data = buffer.getBuffer();
				int length = buffer.getLength();
				int skip = garbageLength(data, length);
				if (skip > 0) {
					LOG.warn("Skipping {} unexpected bytes", skip);
					buffer.discardFirst(skip);
					continue;
				}
				int frameLength = frameLength(data, length);
				if (frameLength > 0) {
					byte[] frame = new byte[frameLength];
					System.arraycopy(data, 0, frame, 0, frameLength);
					buffer.discardFirst(frameLength);
					return frame;
				}
				if (buffer.isClosed() || connection.getSocketData() != buffer) {
					return null;
				}
				if (!buffer.awaitData()) {
					return null;
				}
			}
		}
		return null;
	}

	/** True for a login-phase frame (it starts with the "#%#%" marker). */
	static boolean isLoginFrame(byte[] data) {
		return data.length >= 4 && data[0] == '#' && data[1] == '%' && data[2] == '#' && data[3] == '%';
	}

	/**
	 * The number of leading bytes that cannot start a frame (0 when the data starts one or is
	 * too short to tell).
	 */
	static int garbageLength(byte[] data, int length) {
		int i = 0;
		while (i < length && !couldStartFrame(data, i, length)) {
			i++;
		}
		return i;
	}

	private static boolean couldStartFrame(byte[] data, int pos, int length) {
		String[] starts = { FRAME_MARKER, "8=" };
		for (String start : starts) {
			boolean match = true;
			for (int k = 0; k < start.length() && pos + k < length; k++) {
				if (data[pos + k] != start.charAt(k)) {
					match = false;
					break;
				}
			}
			if (match) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The length of the whole frame at the start of data, or 0 while it is incomplete. A FIX
	 * message ends after its 10=ccc trailer; a compressed one (8=FIXCOMP) is the header plus the
	 * number of bytes given in tag 9.
	 */
	public static int frameLength(byte[] data, int length) {
		if (length >= FRAME_HEADER_LENGTH && data[0] == '#' && data[1] == '%' && data[2] == '#' && data[3] == '%') {
			int payload = ((data[4] & 0xff) << 24) | ((data[5] & 0xff) << 16) | ((data[6] & 0xff) << 8) | (data[7] & 0xff);
			int total = FRAME_HEADER_LENGTH + payload;
			return payload >= 0 && total <= length ? total : 0;
		}
		if (length < 2 || data[0] != '8' || data[1] != '=') {
			return 0;
		}
		boolean compressed = false;
		int fieldStart = 0;
		for (int i = 0; i < length; i++) {
			if (data[i] != 1) {
				continue;
			}
			String field = new String(data, fieldStart, i - fieldStart, java.nio.charset.StandardCharsets.ISO_8859_1);
			fieldStart = i + 1;
			if (field.startsWith("8=")) {
				compressed = field.equals("8=FIXCOMP");
			} else if (field.startsWith("9=")) {
				int bodyLength;
				try {
					bodyLength = Integer.parseInt(field.substring(2));
				} catch (NumberFormatException e) {
					return 0;
				}
				int total = fieldStart + bodyLength + (compressed ? 0 : FIX_TRAILER_LENGTH);
				return total <= length ? total : 0;
			}
		}
		return 0;
	}
}
