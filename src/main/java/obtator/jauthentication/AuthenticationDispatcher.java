/*
 * Runs one login attempt from the first frame to the hand-off after NS_CONNECT_RESPONSE.
 * sendConnect starts either the secure handshake (firstStep) or the connect request (secondStep),
 * and each step installs the NsMessageHandler that processMessage routes later text frames to. The
 * handshake tasks and handlers reach the private cipher fields through the static accessors, and
 * secondStep installs the resulting ciphers on the connection. The state field moves from CONNECT
 * through AUTHENTICATING and AUTHENTICATED to LOGGED_IN, or ends in REDIRECTED or FAILED. Every
 * write, plain or encrypted, goes through one lock, and the login is finished at most once by a
 * SessionListener calling completeLogin.
 */
package obtator.jauthentication;

import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jauthentication.crypt.MessageCipher;
import obtator.jauthentication.crypt.CipherSession;
import obtator.jclient.login.LoginConfig;
import obtator.jconnection.AuthTimeoutStrategy;
import obtator.jconnection.ConnectionWithListener;
import obtator.jconnection.Endpoint;
import obtator.jconnection.JTSAuthConnection;
import obtator.jconnection.MessageDispatcher;
import obtator.jsetting.AppSettings;

/**
 * The login-phase dispatcher of one connection attempt. It sends the NS text messages (secure
 * connect, connect request, heartbeat), reads the frames the server sends and hands them to the
 * NS message handler of the current phase or, for binary authentication messages, to the
 * AuthenticationHandler.
 * <p>
 * Frames: "#%#%", the payload length as a big-endian int, the payload. A payload whose first byte
 * is 0 is a binary authentication message; any other payload is NS text, "version;type;fields;".
 * With own encryption, after NS_SECURE_CONNECTION_START every outgoing frame (except the MISC
 * messages) travels as "version;534;Base64(encrypted frame);", and incoming 534 frames are
 * decrypted and handled as the frame they carry.
 */
public class AuthenticationDispatcher extends MessageDispatcher implements AuthHandler {
    private static final Logger LOG = LogManager.getLogger(AuthenticationDispatcher.class);

    /**
     * Separates the fields of the NS text that secure() builds around an encrypted frame.
     */
    public static final String TOKEN_DELIMITER = ";";

    /**
     * Where the login attempt is: securing the channel, waiting for the answer to the connect
     * request, authenticating, authenticated (waiting for the connect response), logged in,
     * redirected, or failed.
     */
    public enum AuthProcessState {
        /**
         * Set by firstStep; a handshake with no retry ends in FAILED through SecureFailureTask.
         */
        SECURE_CONNECT,
        /**
         * The starting value, and set again by secondStep.
         */
        CONNECT,
        /**
         * Set when NS_AUTH_START arrives, before the frame goes to the AuthenticationHandler.
         */
        AUTHENTICATING,
        /**
         * Reached only from AUTHENTICATING, through onAuthenticationCompleted.
         */
        AUTHENTICATED,
        /**
         * Set by onConnectResponse; any later connect or FIX start response is ignored.
         */
        LOGGED_IN,
        /**
         * Set just before the connection is told to redirect.
         */
        REDIRECTED,
        /**
         * Set for every NS_ERROR_RESPONSE, whatever its code, including ERROR_WARNING and
         * ERROR_SITE_NOT_READY.
         */
        FAILED
    }

    // NS_ERROR_RESPONSE codes
    static final int ERROR_BAD_USERNAME = 1;
    static final int ERROR_BAD_PASSWORD = 2;
    static final int ERROR_SITE_DOWN = 3;
    static final int ERROR_SITE_NOT_READY = 4;
    static final int ERROR_LOCKOUT = 5;
    static final int ERROR_PASSWORD_EXPIRED = 6;
    static final int ERROR_NEED_SSL = 7;
    static final int ERROR_REJECTED = 8;
    static final int ERROR_WARNING = 9;
    static final int ERROR_UPDATE_REQUIRED = 10;
    static final int ERROR_DEMO_NOT_ALLOCATED = 11;
    /**
     * Unlike NS_REDIRECT, this code does not reconnect here; the connection parameters get the
     * text through onLoginRedirect.
     */
    static final int ERROR_REDIRECT_MESSAGE = 12;

    private final JTSAuthConnection connection;
    private final ConnectionCallbacks sink;
    private final LoginConfig login;
    private final ChallengeUi challengeUi;
    private final AuthTimeoutStrategy timeoutStrategy;
    private final Object data;
    private final AuthenticationHandler authenticationHandler;
    /**
     * Taken when the dispatcher is built, so the time passed to recordTime in completeLogin covers
     * the handshake, the authentication and any dialogs.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * Written into NS_SECURE_CONNECT, NS_CONNECT_REQUEST and the header of every encrypted wrapper
     * frame.
     */
    private final int msgVersion;
    /**
     * Passed only to the connect request.
     */
    private final int flagsVersion;
    private final Object writeLock = new Object();

    /**
     * Volatile because the dispatch thread writes it and other threads read it through
     * getProcessState.
     */
    private volatile AuthProcessState state = AuthProcessState.CONNECT;
    /**
     * Replaced by firstStep and secondStep; processMessage reads it once per frame.
     */
    private volatile NsMessageHandler handler;
    /**
     * Kept from sendConnect because secondStep can run later, after the handshake, and needs it
     * for the connect request.
     */
    private boolean okToRedirect;
    /**
     * Created again by each firstStep from the sink for msgVersion, and read by the handshake
     * handler through getCipherContext.
     */
    private CipherSession cipherContext;
    /**
     * Set by the handshake through setDecryptor; used only while cipherValid is true.
     */
    private MessageCipher decryptor;
    private MessageCipher encryptor;
    /**
     * False until the handshake calls setCipherValid; while false, secure() leaves frames plain
     * and incoming 534 frames go to onSecureMessageUnexpected.
     */
    private volatile boolean cipherValid;
    /**
     * Only logged and shown in toString; 0 until the handshake sets it.
     */
    private int protocolVersion;
    /**
     * Raised by onSend before writes and set back to 0 by any incoming frame.
     */
    private volatile int pendingCount;
    /**
     * Set by the first incoming frame and never cleared.
     */
    private volatile boolean answered;

    public AuthenticationDispatcher(int sessionId, JTSAuthConnection connection, ConnectionCallbacks sink, LoginConfig login,
            ChallengeUi challengeUi, AuthTimeoutStrategy timeoutStrategy, Object data) {
        super("AuthDispatcher-S" + sessionId, sessionId, connection);
        this.connection = connection;
        this.sink = sink;
        this.login = login;
        this.challengeUi = challengeUi;
        this.timeoutStrategy = timeoutStrategy;
        this.data = data;
        // Receives every binary authentication frame and decides through its type whether
        // authentication is required (isRequired).
        this.authenticationHandler = new AuthenticationHandler(this, connection.getAuthenticationType());
        // The options reflect the current session token, and both protocol versions are derived
        // from them, so they must be read before the versions.
        AuthenticationOptions options = getOptions();
        this.msgVersion = ProtocolVersions.resolveVersion(connection.getServer().isSsl(), sink, options);
        this.flagsVersion = ProtocolVersions.versionFor(options);
    }

    // ----- API of the connection

    /**
     * Starts the login: with own encryption the secure channel first, else the connect request.
     */
    public void sendConnect(boolean okToRedirect) {
        this.okToRedirect = okToRedirect;
        LOG.info("Connect [session={}, encrypted={}, timeout={}, data={}]", getSessionId(), sink.isEncrypted(),
                timeoutStrategy, data != null);
        // Own encryption needs the handshake first; otherwise the connect request goes out at once
        // over the plain or SSL connection.
        if (sink.isEncrypted()) {
            firstStep(this);
        } else {
            secondStep(this);
        }
    }

    /**
     * Called before each write on the connection: one more request waits for an answer.
     */
    public void onSend() {
        pendingCount++;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    /**
     * True when requests were sent and the server has not answered anything at all, so a timeout
     * points at the network rather than the server.
     */
    public boolean hasNetworkFailure() {
        return pendingCount > 0 && !answered;
    }

    public AuthProcessState getProcessState() {
        return state;
    }

    public int getPort() {
        return getSessionId();
    }

    // ----- steps

    static void firstStep(AuthenticationDispatcher cc) {
        cc.state = AuthProcessState.SECURE_CONNECT;
        // Cleared before anything is sent, so a repeated handshake sends NS_SECURE_CONNECT
        // unencrypted (secure() passes frames through while this is false).
        cc.cipherValid = false;
        cc.cipherContext = cc.sink.createCipher(cc.msgVersion, true);
        // The handshake handler is given SecondStepTask, SecureFailureTask and FirstStepTask, and
        // which of them runs depends on the handshake's outcome; only SecureFailureTask is defined
        // here.
        cc.handler = new SecureConnectHandler(cc, new SecondStepTask(cc), new SecureFailureTask(cc), new FirstStepTask(cc));
        LOG.info("Sending NS_SECURE_CONNECT");
        cc.send(new NsSecureConnect(cc.msgVersion, cc.connection.getServer().getPort(), cc.msgVersion, false,
                cc.cipherContext));
    }

    static void secondStep(AuthenticationDispatcher cc) {
        cc.state = AuthProcessState.CONNECT;
        // Only a completed handshake gives the connection its ciphers; with SSL or no encryption
        // they stay unset.
        if (cc.cipherValid) {
            cc.connection.setSendCipher(cc.encryptor);
            cc.connection.setRecvCipher(cc.decryptor);
        }
        cc.handler = new ConnectHandler(cc);
        // Only the IBG_CTCI authentication type sets the ctci flag of the request.
        boolean ctci = cc.authenticationHandler.getType() == AuthenticationHandler.AuthenticationType.IBG_CTCI;
        // Tells the server the channel is protected, either by own encryption or by SSL.
        boolean secure = cc.cipherValid || cc.connection.getServer().isSsl();
        // A demo login sends its consent answer as the extra data.
        Boolean consent = cc.login.getGdprConsent();
        // No extra data when the sink has no client or the consent was never answered; a consent
        // of TRUE gives "gdprConsent=true".
        String extraData = cc.sink.getClient() == null || consent == null ? null : "gdprConsent=" + consent;
        NsConnectRequest request = new NsConnectRequest(cc.msgVersion, cc.flagsVersion, cc.login.getDisplayName(),
                cc.okToRedirect, ctci, cc.getOptions(), cc.login.isPaperUser(), secure, cc.sink, false, extraData);
        LOG.info("Sending NS_CONNECT_REQUEST");
        cc.send(request);
    }

    private AuthenticationOptions getOptions() {
        SessionToken token = AuthenticationHandler.getCurrentSessionToken();
        // With no session token the options are the defaults; otherwise they carry the token's
        // type.
        return token == null ? new AuthenticationOptions() : new AuthenticationOptions(token.getType());
    }

    // ----- sending

    /**
     * The bytes of an encoded NS message with its length filled in.
     */
    static byte[] toFrame(String encoded) {
        // Non-ASCII characters become '?' with US_ASCII, and the encoded text must begin with the
        // 8-byte header: the "#%#%" prefix and four placeholder characters.
        byte[] frame = encoded.getBytes(StandardCharsets.US_ASCII);
        // The length excludes the header: for "#%#%0000" followed by 12 characters, the frame is
        // 20 bytes and the computed length is 12, which is copied over the placeholders at bytes 4
        // to 7.
        byte[] length = MessageCodec.computeHeader(frame.length - AuthenticationBase.HEADER_LENGTH);
        System.arraycopy(length, 0, frame, 4, length.length);
        return frame;
    }

    void send(ProtocolVersions message) {
        // The message decides through isEncoded whether its frame goes through secure().
        byte[] frame = toFrame(message.encode());
        try {
            write(frame, message.isEncoded());
        } catch (Exception e) {
            LOG.error("Failed to send {}", message.getMessageType(), e);
            sink.reportError(getSessionId(), "Failed to send " + message.getMessageType() + " - " + e);
        }
    }

    private byte[] secure(byte[] frame) throws Exception {
        // Before the handshake completes, frames go out unchanged.
        if (!cipherValid || encryptor == null) {
            return frame;
        }
        // The whole frame is encrypted, header included, so after decryption the receiver holds a
        // complete frame that it can handle like any other.
        String text = msgVersion + TOKEN_DELIMITER + NsMessageType.NS_SECURE_MESSAGE.getValue() + TOKEN_DELIMITER
                + encryptor.encrypt(frame) + TOKEN_DELIMITER;
        // The wrapper is itself framed by toFrame, with the "0000" as its length placeholder.
        return toFrame(ProtocolVersions.NS_PREFIX + "0000" + text);
    }

    /**
     * Encrypts (when asked and the channel is secure) and writes under one lock, so frames reach
     * the wire in the order their IVs were chained.
     */
    private void write(byte[] frame, boolean encode) throws Exception {
        synchronized (writeLock) {
            // Encryption happens inside the lock as well as the write, because the encryptor's
            // chaining depends on the order in which frames are encrypted.
            connection.send(encode ? secure(frame) : frame);
        }
    }

    public void sendHeartBeat(String payload) {
        // The payload is echoed text; onTestRequest passes an empty string when the request
        // carries none.
        send(new NsHeartBeat(payload));
    }

    // ----- receiving

    @Override
    protected void processMessage(byte[] frame) throws Exception {
        // Any incoming frame, even one ignored below, counts as an answer from the server.
        answered = true;
        pendingCount = 0;
        // Shorter than the 8-byte header or not starting with '#': not a login frame.
        if (frame.length < AuthenticationBase.HEADER_LENGTH || frame[0] != '#') {
            LOG.warn("Ignoring non-login frame in the login phase ({} bytes)", frame.length);
            return;
        }
        // A zero first payload byte marks a binary message; the whole frame, header included, goes
        // to the handler. A frame of exactly 8 bytes goes down the text path with empty text.
        if (frame.length > AuthenticationBase.HEADER_LENGTH && frame[AuthenticationBase.HEADER_LENGTH] == 0) {
            authenticationHandler.onProtocolMessage(getSessionId(), frame, frame.length);
            return;
        }
        String text = new String(frame, AuthenticationBase.HEADER_LENGTH, frame.length - AuthenticationBase.HEADER_LENGTH,
                StandardCharsets.US_ASCII);
        NsMessage message = NsMessage.parse(new RawFrame(frame), text);
        // Read once, so a step that installs a new handler while this frame is handled affects
        // only later frames.
        NsMessageHandler current = handler;
        if (message == null) {
            LOG.warn("Cannot parse NS message: {}", text);
            return;
        }
        if (current == null) {
            LOG.warn("No handler for {}", message);
            return;
        }
        switch (message.getMsgType()) {
        case NS_SECURE_MESSAGE:
            if (cipherValid && decryptor != null) {
                // The decrypted bytes go through this method again, so they are checked as a
                // frame, count as an answer, and may be binary or text.
                processMessage(decryptor.decrypt(message.getFormat().nextToken()));
            } else {
                // Without a cipher the handler decides what to do with the wrapper.
                current.onSecureMessageUnexpected(message);
            }
            break;
        case NS_SECURE_CONNECTION_START:
            current.onSecureConnectionStart(message);
            break;
        case NS_SECURE_ERROR:
            current.onSecureError(message);
            break;
        case NS_AUTH_START:
            current.onAuthStart(message);
            break;
        case NS_ERROR_RESPONSE:
            current.onErrorResponse(message);
            break;
        case NS_REDIRECT:
            current.onRedirect(message);
            break;
        case NS_CONNECT_RESPONSE:
            current.onConnectResponse(message);
            break;
        case NS_FIX_START:
            current.onFixStart(message);
            break;
        case NS_BACKUP_HOST:
            current.onBackupHost(message);
            break;
        case NS_MISC_URLS_RESPONSE:
            current.onMiscUrlResponse(message);
            break;
        case NS_TEST_REQUEST:
            current.onTestRequest(message);
            break;
        default:
            current.onUnknownMessage(message);
            break;
        }
    }

    @Override
    protected void onDispatchEnd() {
        // When dispatching ends, the current handler is reset; for ConnectHandler that stops the
        // challenge UI.
        NsMessageHandler current = handler;
        if (current != null) {
            current.reset();
        }
    }

    // ----- AuthHandler

    @Override
    public ConnectionCallbacks getSettings() {
        return sink;
    }

    @Override
    public boolean isSilent() {
        // isSilent and isBackground both report the sink's silent-reconnect flag.
        return sink.isReconnectSilent();
    }

    @Override
    public LoginConfig getLogin() {
        return login;
    }

    @Override
    public void sendData(byte[] frame) throws java.io.IOException {
        try {
            // Always asks for encryption, so binary authentication frames are encrypted whenever
            // the channel is secure.
            write(frame, true);
        } catch (java.io.IOException e) {
            throw e;
        } catch (Exception e) {
            // Encryption errors are wrapped, so callers only have to handle IOException.
            throw new java.io.IOException(e);
        }
    }

    /**
     * Runs when the authentication ends, successfully or not. On success the server follows with
     * NS_CONNECT_RESPONSE; a failure has been reported to the sink already.
     */
    @Override
    public void onAuthenticationCompleted() {
        // Only AUTHENTICATING moves on; a completion arriving in any other state leaves the state
        // unchanged.
        if (state == AuthProcessState.AUTHENTICATING) {
            state = AuthProcessState.AUTHENTICATED;
        }
        LOG.info("Authentication completed [session={}, state={}]", getSessionId(), state);
    }

    @Override
    public void cancel() {
        sink.disconnect();
    }

    @Override
    public boolean isReady() {
        return connection.isConnected();
    }

    @Override
    public ChallengeUi getSession() {
        return challengeUi;
    }

    @Override
    public TokenType getTokenType() {
        SessionToken token = AuthenticationHandler.getCurrentSessionToken();
        // PWD when no session token is held.
        return token == null ? TokenType.PWD : token.getType();
    }

    @Override
    public boolean isRequired() {
        // Every authentication type except NOT_APPLICABLE requires authentication.
        return authenticationHandler.getType() != AuthenticationHandler.AuthenticationType.NOT_APPLICABLE;
    }

    @Override
    public AuditState getAuditState() {
        return AppSettings.getLoginSession();
    }

    @Override
    public boolean isRestoringSession() {
        // A held session token means the login restores an earlier session.
        return AuthenticationHandler.getCurrentSessionToken() != null;
    }

    @Override
    public boolean isBackground() {
        return sink.isReconnectSilent();
    }

    // ----- accessors for the tasks and handlers

    static ConnectionWithListener connection(AuthenticationDispatcher cc) {
        // These package-level accessors let the tasks and handlers of this package read and set
        // the dispatcher's private fields.
        return cc.connection;
    }

    static LoginConfig currentLogin(AuthenticationDispatcher cc) {
        return cc.login;
    }

    static Logger getLogger() {
        return LOG;
    }

    static CipherSession getCipherContext(AuthenticationDispatcher cc) {
        return cc.cipherContext;
    }

    static MessageCipher getDecryptor(AuthenticationDispatcher cc) {
        return cc.decryptor;
    }

    static void setDecryptor(AuthenticationDispatcher cc, MessageCipher decryptor) {
        cc.decryptor = decryptor;
    }

    static MessageCipher getEncryptor(AuthenticationDispatcher cc) {
        return cc.encryptor;
    }

    static void setEncryptor(AuthenticationDispatcher cc, MessageCipher encryptor) {
        cc.encryptor = encryptor;
    }

    /**
     * Once true, secure() encrypts outgoing frames, incoming 534 frames are decrypted, and a later
     * secondStep installs the ciphers on the connection.
     */
    static void setCipherValid(AuthenticationDispatcher cc, boolean valid) {
        cc.cipherValid = valid;
    }

    static void setProtocolVersion(AuthenticationDispatcher cc, int version) {
        cc.protocolVersion = version;
        LOG.info("Secure channel protocol version {}", version);
    }

    /**
     * Writes an audit entry (e.g. "AUTHENTICATED" from "CCP").
     */
    public static void report(String text, String source, boolean enabled) {
        AuditLog.write(text, source, enabled);
    }

    /**
     * Writes exactly what report writes.
     */
    public static void logTrace(String text, String source, boolean enabled) {
        AuditLog.write(text, source, enabled);
    }

    /**
     * The own-encryption handshake failed without a retry: the login ends with an error.
     */
    private static final class SecureFailureTask implements Runnable {
        private final AuthenticationDispatcher owner;

        SecureFailureTask(AuthenticationDispatcher owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // The error goes to the sink under this dispatcher's session id.
            owner.state = AuthProcessState.FAILED;
            owner.sink.reportError(owner.getSessionId(), "Failed to establish a secure connection");
        }
    }

    /**
     * Handles the answers to the connect request.
     */
    private static final class ConnectHandler implements NsMessageHandler {
        private final AuthenticationDispatcher owner;

        ConnectHandler(AuthenticationDispatcher owner) {
            this.owner = owner;
        }

        private int id() {
            return owner.getSessionId();
        }

        private static String rest(NsMessage message) {
            // The raw text after the current parse position and its delimiter: the part of the
            // message not yet read as tokens.
            return message.getStr().substring(message.getPos() + message.getDelim().length());
        }

        @Override
        public int getPendingCount() {
            return owner.getPendingCount();
        }

        @Override
        public void onUnknownMessage(NsMessage message) {
            LOG.warn("Unknown message in: {}", message);
        }

        /**
         * Answers with a heartbeat carrying the request's payload.
         */
        @Override
        public void onTestRequest(NsMessage message) {
            String payload = message.getFormat().nextToken();
            LOG.info("Received NS_TEST_REQUEST");
            // A request without a payload is answered with an empty one.
            owner.sendHeartBeat(payload == null ? "" : payload);
        }

        @Override
        public void onSecureMessageUnexpected(NsMessage message) {
            LOG.warn("Received NS_SECURE_MESSAGE without a secure channel: {}", message);
        }

        @Override
        public void onSecureConnectionStart(NsMessage input) {
            LOG.warn("Received NS_SECURE_CONNECTION_START in unexpected context: {}", input);
        }

        @Override
        public void reset() {
            // Stops the challenge UI, so no second-factor prompt outlives the dispatch.
            owner.challengeUi.stop();
        }

        @Override
        public MessageCipher getDecryptor() {
            return owner.decryptor;
        }

        @Override
        public MessageCipher getEncryptor() {
            return owner.encryptor;
        }

        @Override
        public void onSecureError(NsMessage message) {
            LOG.warn("Received NS_SECURE_ERROR in unexpected context: {}", message);
        }

        /**
         * "host;port": the login starts again on that server.
         */
        @Override
        public void onRedirect(NsMessage message) {
            String host = message.getFormat().nextToken();
            // A missing or non-numeric port becomes 0 through toInt.
            int port = AuthenticationBase.toInt(message.getFormat().nextToken());
            LOG.info("Received NS_REDIRECT to {}:{}", host, port);
            // The state is set before the redirect is handed to the connection.
            owner.state = AuthProcessState.REDIRECTED;
            owner.connection.redirect(id(), host, port);
        }

        @Override
        public void onMiscUrlResponse(NsMessage message) {
            LOG.info("Received NS_MISC_URLS_RESPONSE: {}", rest(message));
        }

        @Override
        public void onFixStart(NsMessage message) {
            // NS_FIX_START is handled exactly like NS_CONNECT_RESPONSE.
            onConnectResponse(message);
        }

        /**
         * "code;text": the login failed; the code says why.
         */
        @Override
        public void onErrorResponse(NsMessage message) {
            // A missing or non-numeric code becomes 0 and falls to the default branch, which
            // reports the text as an error.
            int code = AuthenticationBase.toInt(message.getFormat().nextToken());
            String text = message.getFormat().nextToken();
            LOG.info("Received NS_ERROR_RESPONSE type={} msg={}", code, text);
            owner.state = AuthProcessState.FAILED;
            ConnectionCallbacks sink = owner.sink;
            switch (code) {
            case ERROR_BAD_USERNAME:
                sink.rejectUsername(id());
                break;
            case ERROR_BAD_PASSWORD:
                sink.rejectPassword(id());
                break;
            case ERROR_SITE_DOWN:
                sink.notifyDisconnected(id());
                break;
            case ERROR_SITE_NOT_READY:
                sink.notifyProgress(id());
                break;
            case ERROR_LOCKOUT:
                // The lockout notice is scheduled on the active window, with the connection's
                // lockout handling passed as its callback.
                PasswordNoticeDialog.scheduleLockout(SwingUtils.getActiveWindow(),
                        () -> owner.connection.handleLockout(id()));
                break;
            case ERROR_PASSWORD_EXPIRED:
                PasswordNoticeDialog.schedulePasswordExpired(SwingUtils.getActiveWindow(),
                        () -> owner.connection.handlePasswordExpired(id()));
                break;
            case ERROR_NEED_SSL:
                // Receives the challenge UI but not the server's text.
                sink.handleStatus(id(), owner.challengeUi);
                break;
            case ERROR_REJECTED:
                sink.handleLogin(id(), owner.challengeUi, text);
                break;
            case ERROR_WARNING:
                sink.handleLoginWarn(id(), owner.challengeUi, text);
                break;
            case ERROR_UPDATE_REQUIRED:
                sink.notifyUpdate(id());
                break;
            case ERROR_DEMO_NOT_ALLOCATED:
                owner.connection.getConnectionParams().onDemoUserNotAllocated(id(), owner.challengeUi, text);
                break;
            case ERROR_REDIRECT_MESSAGE:
                // Passes an empty string as the last argument.
                owner.connection.getConnectionParams().onLoginRedirect(id(), owner.challengeUi, text, "");
                break;
            default:
                sink.reportError(id(), text);
                break;
            }
        }

        /**
         * The login is accepted. Optional key=value fields: paper (paper-trading user), alias
         * (user name behind an alias), pwdexp (days until the password expires), and for another
         * session of the same user: competitor (its address), since (its start, epoch millis), rw
         * (1: it is a read-only session this one may take read-write from). The session event
         * goes to the sink; its listener finishes the login (onSuccess), or asks to make this
         * session read-write first (onFailure).
         */
        @Override
        public void onConnectResponse(NsMessage message) {
            LOG.info("Received NS_CONNECT_RESPONSE");
            // Guards against a second acceptance, for example a NS_FIX_START that follows a
            // handled NS_CONNECT_RESPONSE.
            if (owner.state == AuthProcessState.LOGGED_IN) {
                return;
            }
            String competitor = null;
            long since = 0;
            boolean rw = false;
            String field;
            // Reads the remaining fields until the tokens run out.
            while ((field = message.getFormat().nextToken()) != null) {
                int eq = field.indexOf('=');
                // Fields without '=' are skipped; the value keeps everything after the first '=',
                // so "rw=1" gives key rw and value 1.
                if (eq < 0) {
                    continue;
                }
                String key = field.substring(0, eq);
                String value = field.substring(eq + 1);
                if ("paper".equals(key)) {
                    owner.sink.onPaperUser(value);
                } else if ("alias".equals(key)) {
                    owner.sink.onAliasLogin(value);
                } else if ("pwdexp".equals(key)) {
                    // A non-numeric day count becomes 0 through toInt.
                    PasswordNoticeDialog.scheduleExpiryNotice(AuthenticationBase.toInt(value), SwingUtils.getActiveWindow());
                } else if ("competitor".equals(key)) {
                    competitor = value;
                } else if ("since".equals(key)) {
                    // A non-numeric since value throws NumberFormatException out of the handler.
                    since = Long.parseLong(value.trim());
                } else if ("rw".equals(key)) {
                    // Only a trimmed value of exactly "1" sets rw.
                    rw = "1".equals(value.trim());
                }
            }
            owner.state = AuthProcessState.LOGGED_IN;
            // the FIX side reads what follows
            owner.endDispatch();
            // Each accepted response gets its own listener, which finishes the login at most once.
            SessionListener listener = new SessionListener(owner);
            if (competitor == null) {
                owner.sink.onEvent(listener);
            } else {
                // Without a since field the date is the epoch, since since stays 0.
                owner.sink.onDetailedEvent(id(), listener, owner.login.getDisplayName(), new java.util.Date(since),
                        owner.challengeUi, rw, competitor);
            }
        }

        /**
         * "host;port": a hot-backup peer; the connection's selector takes it as its current server,
         * which the login goes to after a drop.
         */
        @Override
        public void onBackupHost(NsMessage message) {
            String host = message.getFormat().nextToken();
            // A missing or non-numeric port becomes 0 through toInt.
            int port = AuthenticationBase.toInt(message.getFormat().nextToken());
            LOG.info("Received NS_BACKUP_HOST {}:{}", host, port);
            owner.connection.connectToNext(new Endpoint(host, port));
        }

        /**
         * The rest of the message is the NS_AUTH_START data (see AuthenticationBase).
         */
        @Override
        public void onAuthStart(NsMessage message) {
            // Set before the hand-over so onAuthenticationCompleted can move it on to
            // AUTHENTICATED.
            owner.state = AuthProcessState.AUTHENTICATING;
            owner.authenticationHandler.onAuthStart(id(), message.getVersionStr(), rest(message), owner.challengeUi);
        }
    }

    /**
     * The answer to the session event: go on with the login, or first ask the server to make
     * this session read-write (NS_NEWCOMMPORTTYPE "makeRW") and then go on.
     */
    private static final class SessionListener implements AuthStateListener {
        private final AuthenticationDispatcher owner;
        /**
         * Set by the first call to onSuccess or onFailure.
         */
        private boolean done;

        SessionListener(AuthenticationDispatcher owner) {
            this.owner = owner;
        }

        /**
         * Synchronized so that, when onSuccess and onFailure race from different threads, exactly
         * one of them proceeds and later calls do nothing.
         */
        private synchronized boolean first() {
            boolean first = !done;
            done = true;
            return first;
        }

        @Override
        public void onSuccess() {
            if (first()) {
                owner.completeLogin();
            }
        }

        @Override
        public void onFailure() {
            if (first()) {
                LOG.info("Sending NS_NEWCOMMPORTTYPE makeRW");
                // The makeRW request is sent before the login completes, through the same locked
                // send path as every other frame.
                owner.send(new NsMakeRwCommPortType());
                owner.completeLogin();
            }
        }

        @Override
        public void onStep(AuthenticationOptions options, int messageCode) {
            // Only logs; steps do not change the login.
            LOG.info("Session step {} [token={}]", messageCode, options == null ? null : options.getTokenType());
        }
    }

    private void completeLogin() {
        // The token switch comes first, then the attempt's duration from startTime is recorded,
        // and only then is the sink told the login is complete.
        authenticationHandler.switchToPermToken();
        sink.recordTime(startTime);
        sink.completeLogin(getSessionId());
    }

    @Override
    public String toString() {
        // protocolVersion shows 0 until the handshake sets it.
        return getName() + "[state=" + state + ",secure=" + cipherValid + ",version=" + protocolVersion + "/"
                + msgVersion + "/" + flagsVersion + "]";
    }
}
