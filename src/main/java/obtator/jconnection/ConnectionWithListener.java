package obtator.jconnection;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.iserver.ServerState;
import obtator.jauthentication.AuthenticationHandler.AuthenticationType;
import obtator.jauthentication.AuthenticationOptions;
import obtator.jauthentication.ProtocolVersions;
import obtator.jauthentication.crypt.MessageCipher;
import obtator.jauthentication.crypt.CipherStatus;
import obtator.jclient.login.LoginSession;
import obtator.jutils.StringUtils;

public abstract class ConnectionWithListener extends BaseConnection {
  /** Logging mechanism for this class. */
  private static final Logger log = LogManager.getLogger(ConnectionWithListener.class);

  /** Buffer size for socket data. */
  private static final int SOCKET_BUFFER_SIZE = 131072;

  /** Timeout for joining dispatcher thread. */
  private static final int DISPATCHER_JOIN_TIMEOUT_MS = 5000;

  /** Listener thread. */
  private SocketListener m_listener;

  /** Socket data buffer. */
  private ReceiveBuffer m_socketData;

  /** Message dispatcher thread. */
  protected MessageDispatcher m_dispatcher;

  /** Whether listener is active. */
  private volatile boolean m_listening;

  /** Old listener kept when the socket stays open. */
  private SocketListener m_oldListener;

  /** Old socket data kept when the socket stays open. */
  private ReceiveBuffer m_oldSocketData;

  /** Send cipher context. */
  private MessageCipher m_sendCipher;

  /** Receive cipher context. */
  private MessageCipher m_recvCipher;

  /** Minimum protocol version. */
  private int m_minNSMsgVersion = -1;

  /** Maximum protocol version. */
  private int m_maxNSMsgVersion = -1;

  /** Current session ID. */
  private volatile int m_sessionId = -1;

  /** Cipher context status. */
  private volatile CipherStatus m_cipherStatus = CipherStatus.UNKNOWN;

  /** Whether connection was aborted. */
  private volatile boolean m_aborted = false;

  public ReceiveBuffer getSocketData() {
    return m_socketData;
  }

  public MessageDispatcher getDispatcher() {
    return m_dispatcher;
  }

  /**
   * @return listening state
   */
  public boolean isListening() {
    return m_listening;
  }

  /**
   * @return true if encrypted
   */
  protected boolean isEncrypted() {
    return false;
  }

  /**
   * @return send cipher
   */
  public synchronized MessageCipher getSendCipher() {
    return m_sendCipher;
  }

  /**
   * @return receive cipher
   */
  public synchronized MessageCipher getRecvCipher() {
    return m_recvCipher;
  }

  /**
   * @return session ID
   */
  public int getSessionId() {
    return m_sessionId;
  }

  /**
   * @return cipher status
   */
  public final CipherStatus getCipherStatus() {
    return m_cipherStatus;
  }

  /**
   * @return authentication type
   */
  public AuthenticationType getAuthenticationType() {
    return AuthenticationType.NOT_APPLICABLE;
  }

  /**
   * @return old listener
   */
  protected SocketListener getOldListener() {
    return m_oldListener;
  }

  /**
   * @return old socket data
   */
  protected ReceiveBuffer getOldSocketData() {
    return m_oldSocketData;
  }

  /**
   * Set listening state.
   */
  public void setListening() {
    m_listening = true;
  }

  /**
   * Set send cipher.
   * @param sendCipher send cipher
   */
  public synchronized void setSendCipher(MessageCipher sendCipher) {
    m_sendCipher = sendCipher;
  }

  /**
   * Set receive cipher.
   * @param recvCipher receive cipher
   */
  public synchronized void setRecvCipher(MessageCipher recvCipher) {
    m_recvCipher = recvCipher;
  }

  /**
   * Set minimum protocol version.
   * @param minNSMsgVersion min version
   */
  public void setMinNSMsgVersion(int minNSMsgVersion) {
    m_minNSMsgVersion = minNSMsgVersion;
  }

  /**
   * Set maximum protocol version.
   * @param maxNSMsgVersion max version
   * @param options authentication options
   */
  public void setMaxNSMsgVersion(int maxNSMsgVersion, AuthenticationOptions options) {
    m_maxNSMsgVersion = maxNSMsgVersion;
  }

  /**
   * Set session ID.
   * @param sessionId session ID
   */
  public void setSessionId(int sessionId) {
    m_sessionId = sessionId;
  }

  /**
   * Set cipher status.
   * @param cipherStatus cipher status
   */
  public void setCipherStatus(CipherStatus cipherStatus) {
    m_cipherStatus = cipherStatus;
  }

  /**
   * Set aborted state.
   * @param aborted aborted
   */
  public void setAborted(boolean aborted) {
    m_aborted = aborted;
  }

  /**
   * @return aborted state
   */
  public boolean isAborted() {
    return m_aborted;
  }

  /**
   * Checks whether the listener is active.
   * @return true if active
   */
  public boolean hasActiveListener() {
    int[] guard = Endpoint.getGuard();
    // Reading m_listener.isActive() needs a non-null listener, so this test only reaches that call
    // safely when m_listener is set.
    SocketListener listener = m_listener;
    if (guard == null || (listener != null)) {
      return listener.isActive();
    }
    return false;
  }

  /**
   * Sends message.
   * @param msgId message ID
   * @param msgBody message body
   * @throws IOException if fails
   */
  @Override
  public abstract void sendMessage(int msgId, Object msgBody) throws IOException;

  /**
   * @param endpoint endpoint
   * @param loginSession login session
   */
  public ConnectionWithListener(Endpoint endpoint, LoginSession loginSession) {
    super(endpoint, loginSession);
  }

  /**
   * @param endpoint endpoint
   */
  public ConnectionWithListener(Endpoint endpoint) {
    super(endpoint);
  }

  /**
   * @param sessionSocket session socket
   * @param loginSession login session
   * @throws IOException if fails
   */
  public ConnectionWithListener(SessionSocket sessionSocket, LoginSession loginSession)
      throws IOException {
    super(sessionSocket, loginSession);
  }

  /**
   * @param socket session socket
   * @throws IOException if fails
   */
  public ConnectionWithListener(SessionSocket socket) throws IOException {
    super(socket);
  }

  @Override
  public synchronized void handleMessage(DisconnectDetails disconnectMsg) {
    // The guard read from Endpoint decides which branch runs; with no guard, only the listener
    // stop below runs.
    int[] guard = Endpoint.getGuard();
    if (guard != null) {
      if (m_listener != null) {
        if (m_listener.getSessionSocket() != null) {
          // A reconnecting disconnect keeps the socket up, so the new session can reuse it.
          if (!disconnectMsg.isReconnecting()) {
            m_listener.getSessionSocket().disconnect();
          }
          // The aborted flag is cleared before the dispatcher stops, on every path that holds a
          // guard.
          m_aborted = false;
          // Passing false means this call does not wait for the dispatcher thread to end, so it
          // can run on that thread without joining itself.
          stopDispatcher(disconnectMsg.getSessionId(), false);
        } else {
          m_aborted = false;
          stopDispatcher(disconnectMsg.getSessionId(), false);
        }
      } else {
        m_aborted = false;
        stopDispatcher(disconnectMsg.getSessionId(), false);
      }
    }
    int sessionId = disconnectMsg.getSessionId();
    boolean keepSocketOpen = disconnectMsg.isKeepSocketOpen();
    // With a guard, the socket is closed unless the message asks to keep it open; without one, the
    // flag is passed through as given.
    stopListener(sessionId, guard != null ? !keepSocketOpen : keepSocketOpen);
  }

  /**
   * @param sessionID current session id
   * @param appName app name
   * @throws IOException if fails
   */
  public final synchronized void startListening(int sessionID, String appName) throws IOException {
    int[] guard = Endpoint.getGuard();
    // A second start while a listener exists does nothing, so only one listener thread runs per
    // connection.
    if (guard != null && m_listener != null) {
      return;
    }
    int currentSessionID = getCurrentSessionId();
    if (guard == null) {
      return;
    }
    // The caller's session id must match the live one; a stale id from before a reconnect must not
    // start a listener on the new socket.
    if (!isConnected() || currentSessionID != sessionID) {
      log.info("Start listening aborted socket status:"
          + isConnected() + " sessionID:" + currentSessionID + "  vs " + sessionID + "(arg)");
      return;
    }
    // A fresh receive buffer is made for each listener, sized at 131072 bytes (128 KiB).
    m_socketData = new ReceiveBuffer("Socket data", SOCKET_BUFFER_SIZE);
    m_listener = this.createListener(currentSessionID, appName);
    m_listener.start();
  }

  /**
   * @return true if reconnect is enabled
   */
  protected boolean isReconnectEnabled() {
    return false;
  }

  /**
   * @return true if heartbeat is enabled
   */
  protected boolean isHeartbeatEnabled() {
    return false;
  }

  /**
   * @param sessionID session id
   * @param appName app name
   * @return socket listener
   * @throws IOException if fails
   */
  protected SocketListener createListener(int sessionID, String appName) throws IOException {
    return new SocketListener(sessionID, appName, this, isEncrypted());
  }

  /**
   * Stops listener with socket disconnect.
   * @param sessionID session id
   */
  public final synchronized void stopListening(int sessionID) {
    stopListener(sessionID, true);
  }

  /**
   * Stops listener.
   * @param sessionID session id
   * @param disconnectSocket disconnect socket
   * @return listener instance
   */
  public final synchronized SocketListener stopListener(
      int sessionID, boolean disconnectSocket) {
    int[] guard = Endpoint.getGuard();
    if (m_listener == null) {
      return null;
    }
    // Session id 0 is a wildcard when a guard is present; any other id must match the listener's
    // own, or the stop is refused. This protects a listener that was created by a later reconnect.
    if ((guard == null || sessionID != 0)
        && sessionID != m_listener.getSessionId()) {
      log.error("Cannot stopListening, reconnect occurred. Aborted: {}", sessionID);
      return null;
    }
    SocketListener result = m_listener;
    log.info("Interrupting listener [sessionID={},disconnectSocket={}]...",
        sessionID, disconnectSocket);

    // The listener is stopped before the fields change, so no stopped listener is left referenced
    // as current.
    m_listener.stop(disconnectSocket);
    if (guard != null) {
      // When the socket stays open, the listener and its buffer are kept as the "old" pair, so a
      // later connection can take over the bytes already received.
      if (!disconnectSocket) {
        m_oldListener = m_listener;
        m_oldSocketData = m_socketData;
      }
      m_listener = null;
      m_socketData = null;
    }
    return result;
  }

  /**
   * Clear old listener and its socket data.
   */
  public void clearOldListener() {
    int[] guard = Endpoint.getGuard();
    if (guard != null) {
      // The old pair is not cleared while a new listener is live.
      if (m_listener != null) {
        log.warn("Attempt to reset transferrable when connection active.");
        return;
      }
      m_oldListener = null;
    }
    m_oldSocketData = null;
    if (guard == null) {
      log.warn("Attempt to reset transferrable when connection active.");
    }
  }

  /**
   * Start dispatcher.
   * @param dispatcher dispatcher
   */
  public synchronized void startDispatcher(MessageDispatcher dispatcher) {
    int[] guard = Endpoint.getGuard();
    if (guard != null) {
      // Session id 0 matches any dispatcher, and true waits for it to exit. Any earlier dispatcher
      // is stopped before the new one is stored, so two never run at once.
      if (stopDispatcher(0, true)) {
        if (m_socketData != null) {
          log.info("onStopDispatching stats {}", m_socketData.describe());
        }
        m_dispatcher = dispatcher;
      } else {
        m_dispatcher = dispatcher;
      }
    }
    // This call assumes m_dispatcher is non-null; when there is no guard, the field is not
    // replaced here.
    m_dispatcher.start();
  }

  /**
   * Stop dispatcher.
   * @param sessionID session id
   * @param waitForExit whether to wait for the dispatcher thread to end
   * @return true if stopped
   */
  public synchronized boolean stopDispatcher(int sessionID, boolean waitForExit) {
    int[] guard = Endpoint.getGuard();
    if (m_dispatcher == null) {
      return false;
    }
    if (guard == null) {
      // Without a guard, nothing is stopped. The result comes only from the low bit of sessionID:
      // odd ids give true.
      return (sessionID & 1) != 0;
    }
    // As in stopListener, id 0 matches any dispatcher; any other id must equal the dispatcher's
    // own.
    if (sessionID != 0
        && sessionID != m_dispatcher.getSessionId()) {
      log.error("Cannot stopDispatching, reconnect occurred. Aborted: {}", sessionID);
      return false;
    }
    log.info("Interrupting dispatcher [sessionID={}]...", sessionID);
    m_dispatcher.interrupt();
    // The join is skipped when the dispatcher thread stops itself, because a thread joining itself
    // would hang until the timeout.
    if (waitForExit && (Thread.currentThread() != m_dispatcher)) {
      // The wait is bounded at 5000 ms. A thread still alive after that is logged with its stack
      // and is then dropped anyway.
      m_dispatcher.joinWithTimeout(DISPATCHER_JOIN_TIMEOUT_MS);
      if (m_dispatcher.isAlive()) {
        log.info("Dispatcher stack trace:");
        log.info(StringUtils.stackTraceToString(m_dispatcher.getStackTrace()));
        log.warn("Error: dispatcher {} would not die.", m_dispatcher.getName());
      }
    }
    m_dispatcher = null;
    return true;
  }

  /**
   * Disconnect on broken socket.
   * @param sessionId session id
   */
  public void disconnectOnBrokenSocket(int sessionId) {
    disconnect(sessionId, DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET);
  }

  /**
   * Set listening state false.
   */
  public void clearListening() {
    m_listening = false;
  }

  @Override
  protected void onDisconnect() {
  }

  /**
   * A new socket starts a new session: its id becomes this connection's session id.
   */
  @Override
  protected void onSocketOpened() {
    setSessionId(getCurrentSessionId());
  }

  /**
   * @return min protocol version
   */
  public int getMinNSMsgVersion() {
    int[] guard = Endpoint.getGuard();
    // -1 means the version is not yet set. The value is computed once from the server version and
    // cached in the field.
    if (guard != null && m_minNSMsgVersion == -1) {
      log.warn("ConnectionWithListener.m_minNSMsgVersion not set yet.");
      m_minNSMsgVersion = ProtocolVersions.resolveVersion(
          ServerState.getBridge().isSecureMode(), null, null);
    }
    return m_minNSMsgVersion;
  }

  /**
   * @return max protocol version
   */
  public int getMaxNSMsgVersion() {
    int[] guard = Endpoint.getGuard();
    // -1 means not yet set. The value is computed once and cached, as for the minimum.
    if (guard != null && m_maxNSMsgVersion == -1) {
      log.warn("ConnectionWithListener.m_maxNSMsgVersion not set yet.");
      m_maxNSMsgVersion = ProtocolVersions.versionFor(null);
    }
    return m_maxNSMsgVersion;
  }

  @Override
  protected String getDescription() {
    int[] guard = Endpoint.getGuard();
    if (guard != null && m_dispatcher != null) {
      return m_dispatcher.getName();
    }
    return this.toString();
  }
}
