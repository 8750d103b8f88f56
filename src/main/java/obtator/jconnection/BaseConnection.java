package obtator.jconnection;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLSocket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jclient.login.LoginSession;
import obtator.jclient.login.MachineInfoRegistry;
import obtator.jconnection.ssl.SslSocketFactories;
import obtator.jconnection.validate.ConnectionValidationCallback;

/**
 * Owns the socket to one endpoint: opens it plain or with TLS (odd ports are TLS, see
 * JTSAuthConnection.isSslPort) within the connect timeout, writes to it, turns a disconnect into
 * a DisconnectDetails event (handled under the lock by handleMessage, then passed to listeners by
 * handleEvent on its own thread), keeps the reconnect back-off and runs the ping thread.
 */
public abstract class BaseConnection {
	private static final Logger LOG = LogManager.getLogger(BaseConnection.class);
	private static final int DEFAULT_TIMEOUT_MS = 30000;

	private final Endpoint connectionConfig;
	private final Endpoint server;
	private final LoginSession loginSession;
	private final ReconnectDelayCalculator reconnectDelays = new ReconnectDelayCalculator();
	private volatile SessionSocket sessionSocket;
	private volatile Endpoint peer;
	private volatile int currentSessionId = -1;
	private volatile boolean connected;
	private volatile boolean sessionValid = true;
	private volatile boolean autoReconnect = true;
	private volatile X509Certificate peerCertificate;
	private int reconnectAttempts;
	private String lastConnectionError;
	private PingThread pingThread;
	private String trafficLogDirectory;

	public BaseConnection(Endpoint endpoint, LoginSession loginSession) {
		this.connectionConfig = endpoint;
		this.server = endpoint != null ? endpoint.copy() : new Endpoint();
		this.loginSession = loginSession;
	}

	public BaseConnection(Endpoint endpoint) {
		this(endpoint, null);
	}

	/**
	 * Wraps a socket that is already open, for example one handed over from another connection.
	 */
	public BaseConnection(SessionSocket socket, LoginSession loginSession) throws IOException {
		this(new Endpoint(socket), loginSession);
		if (socket.getSocket().isClosed()) {
			throw new IOException("Socket is closed: " + socket);
		}
		this.sessionSocket = socket;
		this.currentSessionId = socket.getId();
		this.peer = this.server;
		this.connected = true;
	}

	public BaseConnection(SessionSocket socket) throws IOException {
		this(socket, null);
	}

	public static Logger getLogger() {
		return LOG;
	}

	/**
	 * Called once the socket is open with the new session id and the application context; the
	 * subclass starts its protocol here.
	 */
	public abstract void sendMessage(int sessionId, Object appContext) throws IOException;

	/** Cleanup for a disconnect, called under the connection lock. */
	public void handleMessage(DisconnectDetails details) {
	}

	/** Tells the listeners of a disconnect, called on its own thread outside the lock. */
	public void handleEvent(DisconnectDetails details) {
	}

	protected void onSocketOpened() {
	}

	protected void onConnected() {
	}

	protected void onDisconnect() {
	}

	protected String getDescription() {
		return toString();
	}

	/** The connect timeout in ms. */
	protected int getTimeout() {
		return DEFAULT_TIMEOUT_MS;
	}

	/** Told when the hot-backup logic changes the longest time a connect may take. */
	public void getTimeoutChanged(int newMaxConnectTimeMs) {
	}

	public long getElapsedSincePing() {
		return 0L;
	}

	public void onApplicationStarted() {
		reconnectDelays.reset();
		reconnectAttempts = 0;
	}

	public void onAuthenticationFailed() {
		LOG.info("Authentication failed on {}", hostPort());
	}

	// ---- endpoint ----

	/** The endpoint the connection was made for; setHost/setPort/setSsl do not change it. */
	public Endpoint getConnectionConfig() {
		return connectionConfig;
	}

	/** The endpoint the next socket is opened to. */
	public Endpoint getServer() {
		return server;
	}

	public Endpoint getEndpoint() {
		return server;
	}

	public Endpoint getCurrentEndpoint() {
		return server;
	}

	/** The endpoint of the open socket, or the server when there is none. */
	public Endpoint getPeer() {
		Endpoint current = peer;
		return current != null ? current : server;
	}

	public synchronized void setHost(String host) {
		server.setHost(host);
	}

	public synchronized void setPort(int port) {
		server.setPort(port);
	}

	public synchronized void setSsl(boolean ssl) {
		server.setSsl(ssl);
	}

	public String hostPort() {
		return getPeer().hostPort();
	}

	protected LoginSession getLoginSession() {
		return loginSession;
	}

	// ---- session ----

	public SessionSocket getSessionSocket() {
		return sessionSocket;
	}

	public boolean isConnected() {
		return connected;
	}

	public int getCurrentSessionId() {
		return currentSessionId;
	}

	public int getConnectionId() {
		return currentSessionId;
	}

	public int getLinkType() {
		return currentSessionId;
	}

	/** The session id the login thread aborts with. */
	public int getLoginState() {
		return currentSessionId;
	}

	/** False once the connection was stopped without reconnect; true again with the next login. */
	public boolean isSessionValid() {
		return sessionValid;
	}

	public X509Certificate getPeerCertificate() {
		return peerCertificate;
	}

	// ---- open, write, close ----

	/**
	 * Waits socketDelay ms, opens the socket to the server and starts the session on it. Throws
	 * when the socket cannot be opened; the login thread retries then.
	 */
	public void startLogin(int socketDelay) throws Exception {
		final Endpoint target;
		synchronized (this) {
			if (connected) {
				throw new IOException("Already connected to " + hostPort());
			}
			sessionValid = true;
			target = server.copy();
		}
		if (socketDelay > 0) {
			Thread.sleep(socketDelay);
		}
		LOG.info("Opening {} socket to {}", target.isSsl() ? "SSL" : "plain", target.describe());
		Socket socket = openSocket(target);
		// the machine is known by the address its login socket leaves from
		MachineInfoRegistry.updateMachineInfo(socket.getLocalAddress());
		final SessionSocket opened = new SessionSocket(socket);
		synchronized (this) {
			this.sessionSocket = opened;
			this.currentSessionId = opened.getId();
			this.peer = target;
			this.connected = true;
			this.autoReconnect = true;
		}
		reconnectDelays.markConnected();
		startTrafficLog();
		try {
			onSocketOpened();
			onConnected();
			sendMessage(opened.getId(), loginSession);
		} catch (Exception e) {
			// The session is closed the normal way, so the next attempt starts on a clean
			// connection.
			fireDisconnect(new DisconnectDetails(opened.getId(), target, DisconnectReason.DISCONNECT_ON_CONNECTION_FAILURE,
					e.toString()));
			throw e;
		}
	}

	private Socket openSocket(Endpoint target) throws IOException {
		InetSocketAddress address = new InetSocketAddress(target.getHost(), target.getPort());
		if (!target.isSsl()) {
			Socket socket = new Socket();
			try {
				socket.connect(address, getTimeout());
				socket.setTcpNoDelay(true);
			} catch (IOException e) {
				socket.close();
				throw e;
			}
			return socket;
		}
		Socket socket = SslSocketFactories.createSocketFactory(target.getHost(), false).createSocket();
		try {
			socket.connect(address, getTimeout());
			socket.setTcpNoDelay(true);
			SSLSocket sslSocket = (SSLSocket) socket;
			sslSocket.addHandshakeCompletedListener(new PeerCertificateListener(this));
			int previousSoTimeout = socket.getSoTimeout();
			socket.setSoTimeout(getTimeout());
			sslSocket.startHandshake();
			socket.setSoTimeout(previousSoTimeout);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		return socket;
	}

	/**
	 * Keeps the certificate the TLS peer presented, for the connection's later checks and logs.
	 */
	static void verifyPeerCertificate(BaseConnection connection, X509Certificate certificate) {
		connection.peerCertificate = certificate;
		LOG.info("SSL peer of {}: {} (valid until {})", connection.hostPort(),
				certificate.getSubjectX500Principal().getName(), certificate.getNotAfter());
	}

	public void write(byte[] data) throws IOException {
		SessionSocket current = sessionSocket;
		if (current == null || !connected) {
			throw new IOException("Not connected");
		}
		OutputStream out = current.getSocket().getOutputStream();
		synchronized (current) {
			out.write(data);
			out.flush();
		}
		logTraffic(false, data);
	}

	/**
	 * Disconnects the given session; null when that session is not the connected one.
	 */
	public DisconnectDetails disconnect(int sessionId, DisconnectReason reason) {
		synchronized (this) {
			if (!connected || sessionId != currentSessionId) {
				LOG.info("Disconnect {} of session {} ignored, current session {} connected={}", reason, sessionId,
						currentSessionId, connected);
				return null;
			}
		}
		DisconnectDetails details = new DisconnectDetails(sessionId, getPeer(), reason);
		fireDisconnect(details);
		return details;
	}

	public void fireDisconnect(DisconnectDetails details) {
		handleDisconnect(details);
	}

	/**
	 * Closes the session named in the details: the subclass cleans up in handleMessage, the
	 * socket is closed unless the details keep it open, and the listeners hear of it on a thread
	 * of their own.
	 */
	public void handleDisconnect(DisconnectDetails details) {
		synchronized (this) {
			if (!connected || details.getSessionId() != currentSessionId) {
				LOG.info("Stale disconnect ignored: {}", details);
				return;
			}
			LOG.info("Disconnecting: {}", details);
			connected = false;
			stopPing();
			reconnectDelays.markDisconnected();
			SessionSocket closing = sessionSocket;
			handleMessage(details);
			if (!details.isKeepSocketOpen() && closing != null) {
				closing.disconnect();
			}
			sessionSocket = details.isKeepSocketOpen() ? closing : null;
			onDisconnect();
		}
		new PeerTask(this, "Disconnected-" + details.getSessionId(), details).start();
	}

	void notifyDisconnect(DisconnectDetails details) {
		handleEvent(details);
	}

	/**
	 * Stops the connection; reconnect says whether it may come back by itself.
	 */
	public void stop(boolean reconnect) {
		sessionValid = reconnect;
		int sessionId;
		synchronized (this) {
			sessionId = connected ? currentSessionId : -1;
		}
		if (sessionId != -1) {
			disconnect(sessionId, DisconnectReason.DISCONNECT_BY_DESIGN);
		}
	}

	/**
	 * Ends a login attempt (for example a user abort while retrying); when no socket is open the
	 * listeners hear of a connection failure.
	 */
	public void abortLogin(int sessionId, String reason) {
		LOG.info("Login aborted: {}", reason);
		sessionValid = false;
		if (disconnect(sessionId, DisconnectReason.DISCONNECT_BY_DESIGN) == null) {
			notifyDisconnect(new DisconnectDetails(sessionId, getServer(),
					DisconnectReason.DISCONNECT_ON_CONNECTION_FAILURE, reason));
		}
	}

	public synchronized void recordConnectionError(String error) {
		lastConnectionError = error;
		LOG.info("Connection error on {}: {}", server.describe(), error);
	}

	public synchronized String getLastConnectionError() {
		return lastConnectionError;
	}

	// ---- reconnect delays ----

	/**
	 * Within the login thread's own retries (auto reconnect off) the first retry goes out at
	 * once; after that, and for reconnects after a disconnect, the back-off grows to at most
	 * ReconnectDelayCalculator.MAX_DELAY_MS.
	 */
	public synchronized int getReconnectDelay() {
		List<Endpoint> single = Collections.singletonList(server);
		return reconnectDelays.computeNextDelay(single, single, 0, !autoReconnect);
	}

	/** The delay before the next peer with hot backup; the plain back-off here. */
	public int getBackupReconnectDelay() {
		return getReconnectDelay();
	}

	public synchronized void nextReconnectAttempt() {
		reconnectAttempts++;
		autoReconnect = true;
		LOG.info("Reconnect attempt {} to {}", reconnectAttempts, server.describe());
	}

	public synchronized void setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
	}

	public boolean isAutoReconnect() {
		return autoReconnect;
	}

	// ---- ping ----

	/**
	 * Starts the thread that every intervalMs checks the heartbeat of the session (sending
	 * heartbeats and test requests, and disconnecting when nothing arrives).
	 */
	public synchronized void startPing(int sessionId, int intervalMs, String name) {
		stopPing();
		if (!(this instanceof ConnectionValidationCallback)) {
			LOG.warn("No heartbeat for {}", this);
			return;
		}
		pingThread = new PingThread(this, (ConnectionValidationCallback) this, sessionId, intervalMs, name);
		pingThread.start();
	}

	public synchronized void stopPing() {
		if (pingThread != null) {
			pingThread.interrupt();
			pingThread = null;
		}
	}

	// ---- traffic log ----

	private void startTrafficLog() {
		String directory = null;
		if (loginSession != null && loginSession.isLoggingEnabled()) {
			directory = loginSession.getAppDirectory();
		}
		trafficLogDirectory = directory;
		if (directory != null) {
			TrafficLog.rotateLogs(directory);
		}
	}

	/**
	 * Appends a FIX message to msgIn.t or msgOut.t when logging is on for the session; the
	 * login-phase frames (user name, key exchange) are not written.
	 */
	void logTraffic(boolean inbound, byte[] message) {
		String directory = trafficLogDirectory;
		if (directory == null || MessageDispatcher.isLoginFrame(message)) {
			return;
		}
		// each file is its own stream: its path is the key the stream is kept under
		String file = inbound ? TrafficLog.lastInFile : TrafficLog.lastOutFile;
		TrafficLog.appendLog(file, file, null, null,
				obtator.jfix.FixMessage.toPrintable(obtator.jfix.FixMessage.bytesToString(message)), true);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getPeer().describe() + ",session=" + currentSessionId
				+ ",connected=" + connected + "]";
	}
}
