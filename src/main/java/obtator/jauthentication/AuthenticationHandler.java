/*
 * Runs the client side of an authentication handshake on one connection. onAuthStart reads the
 * start header and picks one of two exchanges: the older challenge-response exchange (protocol
 * version 0) or the message-based exchange (version 1). onProtocolMessage then sends each later
 * packet to the handler for that exchange. Outgoing packets are framed by addPacketHeader and sent
 * through the context. Session tokens, the PC value, the long-password flag and the perm-token
 * flags are static, so all instances share them; IBG_CTCI handlers use ctciSessionToken and the
 * others use sessionToken, unless the server-state bridge is enabled, in which case the bridge
 * holds the key. Most branches depend on Flags.primary() or Flags.secondary().
 */
package obtator.jauthentication;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.autoupdate.AutoUpdater;
import obtator.iserver.ServerState;
import obtator.jclient.BaseLoginWindow;
import obtator.jclient.login.LoginConfig;
import obtator.jutils.AppLog;
import obtator.jutils.AuthHeader;
import jutils.HexDump;
import obtator.jutils.StringUtils;

public class AuthenticationHandler extends AuthenticationBase {

	private static final Logger logger = LogManager.getLogger(AuthenticationHandler.class);
	/**
	 * Class id written on the NS_AUTH_REQUEST frame by sendAuthRequest; the ids 1691 to 1693
	 * identify the challenge, answer and result messages of the same older exchange.
	 */
	private static final int authRequestClassId = 1690;
	public static final int authChallengeClassId = 1691;

	/**
	 * Which connection authenticates: the market-data/login connection, a CTCI (FIX API)
	 * connection, or one that does not authenticate.
	 */
	public enum AuthenticationType {
		MARKET_DATA_CONNECTION,
		IBG_CTCI,
		NOT_APPLICABLE
	}

	/**
	 * sendChallengeAnswer writes this id on its frame, while authChallengeClassId and
	 * authResultClassId are matched against the id that processIncoming reads.
	 */
	public static final int authAnswerClassId = 1692;
    public static final int authResultClassId = 1693;

    /**
     * Static, so every handler sees the same value; handlers of type IBG_CTCI read and write it,
     * and the others use sessionToken.
     */
    private static SessionToken ctciSessionToken;
	private static SessionToken sessionToken;

	/**
	 * Shared by all handlers; onAuthStart uses it as the upgrade key when the start header carries
	 * none.
	 */
	private static BigInteger pc;
	private static boolean longPwdAllowed;

	private static boolean sessionFailed;

	/**
	 * In primary mode, either this flag or permTokenForced makes startAuthentication defer its
	 * task through runAfterAuth.
	 */
	private static boolean permTokenRequested;
	private static boolean permTokenForced;

	public static BigInteger getPC() {
		return pc;
	}

	public static boolean isLongPwdAllowed() {
		return longPwdAllowed;
	}

	private ConnectionCallbacks getAuthSink() {
		return context.getSettings();
	}

	private LoginConfig getLoginParams() {
		return context.getLogin();
	}

	private final AuthHandler context;
	private int protocolVersion;
	private AuthSession protocol;
    /**
     * Decoder for version-1 packets, kept for the life of the handler and reused by every
     * processXyzMessage call.
     */
    private MessageCodec decoder = new MessageCodec();
    /**
     * Built once with a reference back to this handler, then given to the AuthSession in
     * startXyzAuthentication and to each decoded message.
     */
    private final AuthListener listener = new BaseAuthenticationHandler(this) ;


    public AuthenticationHandler(AuthHandler context, AuthenticationType authenticationType) {
		super(authenticationType);
        this.context = context;
    }

    public AuthListener getListener() {
        // Callers get the listener only while the bridge is enabled and null otherwise.
        return  ServerState.getBridge().isEnabled() ? listener : null;
    }

	/**
	 * Whether the last session-token re-authentication failed.
	 */
	public static void setSessionFailed(boolean sessionFailed) {
		AuthenticationHandler.sessionFailed = sessionFailed;
	}

	public static boolean isSessionFailed() {
		return sessionFailed;
	}

	public static void setPermTokenRequested(boolean permTokenRequested) {
		AuthenticationHandler.permTokenRequested = permTokenRequested;
	}

	public static void setPermTokenForced(boolean permTokenForced) {
		AuthenticationHandler.permTokenForced = permTokenForced;
	}

	/**
	 * Returns the session key kept by the server state when it is enabled, otherwise the value of the stored
	 * session token.
	 *
	 * @return the session key or {@code null} when token is not ready for use.
	 */
	public static BigInteger getSessionKey() {
		// When the primary flag is off, the key comes from the bridge even if the bridge is not
		// enabled.
		if (Flags.primary()) {
			if (ServerState.getBridge().isEnabled()) {
				return ServerState.getBridge().getSessionKey();
			} else {
				return sessionToken == null ? null : sessionToken.getValue();
			}
		} else {
			return ServerState.getBridge().getSessionKey();
		}
	}

	public static SessionToken getCurrentSessionToken() {
        // A key taken from the bridge is wrapped in a new SOFT token on each call, so two calls
        // never return the same object; with the bridge off and the secondary flag off, the stored
        // non-CTCI token is returned as it is.
        if (!Flags.secondary()) {
			if (ServerState.getBridge().isEnabled()) {
				BigInteger sessionKey = ServerState.getBridge().getSessionKey();
				return sessionKey == null ? null : new SessionToken(sessionKey, TokenType.SOFT);
			} else {
				return sessionToken;
			}
		} else {
			BigInteger sessionKey = ServerState.getBridge().getSessionKey();
			return sessionKey == null ? null : new SessionToken(sessionKey, TokenType.SOFT);
		}
	}

	public static SessionToken getCtciSessionToken() {
        return ctciSessionToken;
	}

	public static void setCcpSessionToken(SessionToken sessionToken) {
        AuthenticationHandler.sessionToken = sessionToken;
		logger.info("ccp session token non-CTCI is set as {}", sessionToken.toString());
	}

	public static void clearSessionTokens() {
        sessionToken = null;
		ctciSessionToken = null;
		logger.info("ccp session tokens are cleared");
	}

    /**
     * Picks the token by this handler's type and reads only the static fields, never the bridge,
     * unlike getSessionKey.
     */
    public BigInteger getActiveSessionKey() {
		if (getType() == AuthenticationType.IBG_CTCI) {
			return  ctciSessionToken == null ? null : ctciSessionToken.getValue();
		} else {
			return  sessionToken == null ? null : sessionToken.getValue();
		}
	}

	private SessionToken getActiveSessionToken() {
		if (getType() == AuthenticationType.IBG_CTCI) {
			return ctciSessionToken;
		} else {
			return sessionToken;
		}
	}

	/**
	 * Stores the session key in the server state when it is enabled, otherwise keeps the token in this class.
	 */
	public void setSessionToken(SessionToken sessionToken) {
        // In primary mode with the bridge enabled, only the bridge key changes and the static
        // fields stay as they were. Otherwise an IBG_CTCI handler sets ctciSessionToken; in
        // primary mode it stops there, but in non-primary mode it continues and also overwrites
        // sessionToken, so both fields end up holding the same token.
        boolean primary = Flags.primary();
        if (primary) {
			if (ServerState.getBridge().isEnabled()) {
				ServerState.getBridge().setSessionKey(sessionToken == null ? null : sessionToken.getValue());
				return;
			}
			logger.info("setting session token in AuthenticationHandler: authenticationType={} hashCode={} new={} old={} ctciOld={}",
					getType(), System.identityHashCode(this), sessionToken, AuthenticationHandler.sessionToken, ctciSessionToken);
		}

		// Clearing the token on the nightly channel, or on the beta channel in primary mode, logs
		// the caller's stack trace.
		if (sessionToken == null && (AutoUpdater.isNightlyChannel() || primary && AutoUpdater.isBetaChannel())) {
			logger.info("TWSRETAIL-16158 diag: " + StringUtils.stackTraceToString(Thread.currentThread().getStackTrace()));
		}

		if (getType() == AuthenticationType.IBG_CTCI) {
			ctciSessionToken = sessionToken;
			if (primary) {
				return;
			}
		}

		AuthenticationHandler.sessionToken = sessionToken;
		logger.info("ccp session token non-CTCI is set as {} ",
				sessionToken == null ? "Empty" : sessionToken.toString());
	}


	public void switchToPermToken() {
		// In primary mode the token is switched only when the session is done and a perm token was
		// both issued and confirmed; otherwise the current token is kept. In non-primary mode it
		// is switched as soon as the session is done.
		if (Flags.primary()) {
			if (protocol == null) {
				logger.warn("Changing to PERM_TOKEN in AuthenticationHandler failed since protocol is NULL");
				return;
			}

			if (protocol.isDone() && protocol.isPermTokenIssued()) {
				if (protocol.isPermTokenConfirmed()) {
					logger.info("Changing to PERM_TOKEN in AuthenticationHandler");
					setSessionToken(protocol.getPermToken());
				}
			}
			return;
		}

		if (protocol != null && protocol.isDone()) {
			logger.info("Changing to PERM_TOKEN in AuthenticationHandler");
			setSessionToken(protocol.getPermToken());
		}
		logger.warn("Changing to PERM_TOKEN in AuthenticationHandler failed since protocol is NULL");
	}

	public void setPC(final BigInteger pc) {
		// A non-null PC that replaces a different non-null PC is logged as a warning but still
		// stored; null values are stored without a log.
		if (Flags.primary()) {
			if (pc != null && AuthenticationHandler.pc != null) {
				if (!pc.equals(AuthenticationHandler.pc)) {
					logger.warn("PC is being changed unexpectedly from [{}] to [{}]", AuthenticationHandler.pc, pc);
				}
			}
		}

		AuthenticationHandler.pc = pc;
	}

	/**
	 * Handle NS_AUTH_START
	 */
	public void onAuthStart(int requestId, String version, String data, ChallengeUi challengeUi) {
		AuthHeader authHeader = new AuthHeader(data, headerFormat);
		boolean secondary = Flags.secondary();
		// The version is reset on every start. A non-numeric version argument makes
		// Integer.parseInt throw NumberFormatException, and nothing beyond this reset has changed
		// by then.
		this.protocolVersion = 0;
		int requestedVersion = Integer.parseInt(version);
		int paramsVersion = authHeader.hasProtocolVersion() ? 1 : 0;
		// With the secondary flag off, the version comes from the header field. If that field is
		// missing or 0, the older exchange starts with NS_AUTH_REQUEST. Otherwise parsing uses the
		// requested version: for example, version "2" with header version "1" gives
		// protocolVersion 1 and params parsed as version 2. In secondary mode protocolVersion
		// stays 0, and paramsVersion is 1 or 0 depending on whether the header has the field.
		if (!secondary) {
			if (paramsVersion != 0) {
				this.protocolVersion = Integer.parseInt(authHeader.getProtocolVersion());
			}
			logger.info("Received NS_AUTH_START: {}", this.protocolVersion);

			if (this.protocolVersion == 0) {
				// gateway stated old "challenge response" protocol.
				sendAuthRequest(requestId);
				return;
			}
			paramsVersion = requestedVersion;
		}

		final AuthParams params = parseParams(paramsVersion, authHeader);
		boolean allowed = checkAuthAllowed(getAuthSink(), requestId, requestedVersion, authHeader, params);
		// With the secondary flag off, a refused check ends the start here, and "allowed" is then
		// overwritten by the long-password flag from params. In secondary mode the check result
		// itself is logged as the long-password value and is not stored.
		if (!secondary) {
			if (!allowed) {
				return;
			}
			allowed = params.isAllowLongPwd();
		}
		final boolean longPwdAllowed = allowed;

		if (!secondary) {
			// Both branches store the same shared flag; only the log text differs.
			if (getType() == AuthenticationType.IBG_CTCI) {
				AuthenticationHandler.longPwdAllowed = longPwdAllowed;
				logger.info("CTCI long pwd allowed: {}", longPwdAllowed);
			} else {
				AuthenticationHandler.longPwdAllowed = longPwdAllowed;
				logger.info("Long pwd allowed: {}", longPwdAllowed);
			}
		} else {
			logger.info("Long pwd allowed: {}", longPwdAllowed);
		}

		BigInteger keyForUpgrade = parseSessionKey(requestedVersion, authHeader);

        // Protocol parameters are applied only when the secondary flag is off, after the upgrade
        // key has fallen back to the shared PC.
        if (!secondary) {
			if (keyForUpgrade == null) {
				// without a key for upgrade the saved PC is used
				keyForUpgrade = pc;
			}

			applyProtocolParams(requestedVersion, authHeader, params, getAuthSink());
		}

		boolean hasLogin = AppLog.hasText(params.getPrimaryLabel());
		if (!secondary) {
			// A non-blank primary label switches the login to a demo login. The new login keeps
			// the password and server details, replaces the user name with the label, and records
			// the original user; the login window is refreshed before authentication starts.
			// Without a primary label, the secondary label decides the alias step below.
			if (hasLogin) {
				LoginConfig newLogin = new LoginConfig(params.getPrimaryLabel(), getLoginParams().getPassword(), getLoginParams().getServerName(), getLoginParams().getServerUrl());
				// The original user is taken from the current login only when none is recorded
				// yet, so after repeated demo switches the first real user is still kept.
				if (StringUtils.isBlank(getLoginParams().getOriginalUser())) {
					newLogin.setOriginalUser(getLoginParams().getLogin());
				} else {
					newLogin.setOriginalUser(getLoginParams().getOriginalUser());
				}

				logger.debug("modDemoUser: In AuthenticationHandler.processProtocolParams(): CCP sent demoUser {} for originalUser {}, beeDemoType={}",
						params.getPrimaryLabel(),
						newLogin.getOriginalUser(), getLoginParams().getServerUrl() == null ? "NULL" : getLoginParams().getServerUrl().getDemoType());
				getLoginParams().copyAsDemoFrom(newLogin);
				BaseLoginWindow loginWindow = BaseLoginWindow.current();
				if (loginWindow != null) {
					loginWindow.refresh();
				}

				startAuthenticationWithType(requestId, requestedVersion, params, keyForUpgrade, challengeUi, context.getTokenType());
				return;
			}
			hasLogin = AppLog.hasText(params.getSecondaryLabel());
		}

		// In secondary mode hasLogin still reflects the primary label at this point, while the
		// alias call passes the secondary label.
		if (hasLogin) {
			getAuthSink().onAliasLogin(params.getSecondaryLabel());
		}
		startAuthenticationWithType(requestId, requestedVersion, params, keyForUpgrade, challengeUi, context.getTokenType());
	}

	public final void onProtocolMessage(int requestId, byte buf[], int len) throws Exception {
		boolean primary = Flags.primary();
		// The older exchange is handled only in primary mode. In primary mode a version other than
		// 0 or 1 only produces the warning below.
		if (primary && protocolVersion == 0) {
			processIncoming(requestId, buf, len);
			return;
		}
		if (protocolVersion == 1) {
			processXyzMessage(requestId, buf, len);
			if (primary) {
				return;
			}
		}

		logger.warn("Unexpected protocol: {}", this.protocolVersion);
	}

	private boolean isTraceEnabled() {
		boolean secondary = Flags.secondary();
		// With the secondary flag off, a missing context or audit state turns tracing off; in
		// secondary mode the audit state is read directly.
		if (!secondary) {
			if (context == null) {
				return false;
			}
		}

		AuditState s = context.getAuditState();
		if (!secondary) {
			if (s == null) {
				return false;
			}
		}

		if (!secondary) {
			if (s.isReadable()) {
				return true;
			}
		} else {
			return s.isReadable();
		}

		return false;
	}

	@Override
	protected void startAuthentication(final int requestId, int protocol, final AuthParams params,
			final BigInteger keyForUpgrade, final ChallengeUi challengeUi) {

        // The task does the actual start; it either runs now or is deferred below.
        final Runnable task = new AuthenticationTask(this, requestId, protocol, params, keyForUpgrade, challengeUi);

		boolean kickOutIfPartnerNotAllowed = false;

		boolean primary = Flags.primary();
		// Only primary mode can defer the start. Example: a token type other than PWD, password
		// length 0 and a non-zero mode make a candidate, as does either perm-token flag. The start
		// is then deferred only for a non-CTCI handler that is not restoring a session, not in the
		// background and not using a headless UI.
		if (primary) {
			kickOutIfPartnerNotAllowed = context.getTokenType() != TokenType.PWD
					&& params.getPwdLength() == 0 && params.getMode() != 0;
			kickOutIfPartnerNotAllowed = (kickOutIfPartnerNotAllowed || permTokenRequested || permTokenForced)
					&& getType() != AuthenticationType.IBG_CTCI
					&& !context.isRestoringSession() && !context.isBackground() && !challengeUi.isHeadless();
		}

		if (kickOutIfPartnerNotAllowed) {
			logger.info("COMPETE: session kicked out");
			getAuthSink().runAfterAuth(task, challengeUi);
		} else {
			task.run();
		}
	}

	private void startXyzAuthentication(final int requestId, int protocol,
			final AuthParams params, BigInteger keyForUpgrade, ChallengeUi challengeUi) {

		boolean secondary = Flags.secondary();

		try {
			// Each start replaces the previous AuthSession, so switchToPermToken,
			// requiresPermToken and accessProtocol always see the latest one. The setters run
			// before startAuthentication, and the long-password flag is set after it.
			this.protocol = new AuthSession(getLoginParams(), false, isTraceEnabled());
			this.protocol.setProtocolVersion(protocol);
			this.protocol.setSessionKey(keyForUpgrade);
			this.protocol.setSessionToken(getActiveSessionToken());
			this.protocol.setMode(params.getMode());
			this.protocol.setAuthPhase(params.getSoftLength());

			List<Channel> channels = params.getTypes();
			this.protocol.setAuthTypes(channels);

			// find channel

			Channel channel;
			// In secondary mode the last-used channel is taken as it is. With a fixed channel, the
			// last-used channel is kept only if it is in the offered list: with [A, B] offered,
			// last-used B gives the list's B, and last-used C or none gives Channel.EMPTY. Without
			// a fixed channel, the channel params already selected is used.
			if (secondary || this.protocol.isChannelFixed()) {
				Channel lastUsed = getLoginParams().getAuthentication();
				if (secondary) {
					channel = lastUsed;
				} else if (lastUsed != null) {
					final int i = channels.indexOf(lastUsed);
                    if (i >= 0) {
						channel = channels.get(i);
						logger.info("AuthenticationHandler.startXYZAuthentication with last used '{}'", lastUsed);
					} else {
                        logger.info("AuthenticationHandler.startXYZAuthentication: last used '{}' is missing in '{}'", lastUsed, channels);
						channel = Channel.EMPTY;
					}
				} else {
					channel = Channel.EMPTY;
				}

				params.selectType(channel);
				if (secondary) {
					channel = params.getSelectedType();
				}
			} else {
				channel = params.getSelectedType();
			}

			// The channel's type, subtype and suffix become the session's soft-token state, token
			// index and sub-type label, and requiresPermToken later reads these three values.
			this.protocol.setSoftTokenState(channel.getType());
			this.protocol.setTokenIndex(channel.getSubtype());
			this.protocol.setTokenSubTypeLabel(channel.getSuffix());

			this.protocol.setPasswordState(params.getPwdLength());
			this.protocol.startAuthentication(requestId, listener, challengeUi, getAuthSink());
			this.protocol.setLongPwdAllowed(params.isAllowLongPwd());
		} catch (Exception e) {
			logger.catching(e);
			this.onError(requestId, "Failed to send AUTH_QUERY - " + e);
		}
	}

    /**
     * Send NS_AUTH_REQUEST
     */
    private void sendAuthRequest(int requestId) {
        try {
            // The request carries the login or token from the login config. MessageCodec tags it
            // with the request class id, and sendPacket adds the frame header; a failure goes to
            // onError.
            AuthRequestMessage reqMsg = new AuthRequestMessage(getLoginParams().getLoginOrToken());
            MessageCodec codec = new MessageCodec(authRequestClassId, reqMsg.toBytes());
            final byte[] pkt = codec.encode();
            sendPacket(pkt);
        } catch (Exception e) {
            this.onError(requestId, "Failed to send AuthenticationRequest - " + e);
        }
    }

	private void processIncoming(int requestId, byte buf[], int len) {
		// The class id is in the 4 bytes right after the frame header, so buf must hold at least
		// HEADER_LENGTH + 4 bytes.
		byte[] arr = new byte[4];

		for (int i = 0; i < 4; i++) {
			arr[i] = buf[HEADER_LENGTH + i];
		}
		int cls = MessageCodec.readClassId(arr);
        switch (cls) {

		case authChallengeClassId: {
                String challengePacket = "Received AUTH_CHALLENGE_PACKET";
                logger.info(challengePacket);

				if (isTraceEnabled()) {
                    AuthenticationDispatcher.logTrace(challengePacket, "CCP", true);
				}
				ChallengeMessage challengeMsg = new ChallengeMessage();
                boolean parsed = challengeMsg.parse(len, buf, HEADER_LENGTH);
				// If the challenge does not parse, no answer is sent and the error is reported
				// instead.
				if (parsed) {
					this.sendChallengeAnswer(requestId, challengeMsg);
					return;
				}
				this.onError(requestId, "Parsit() failed");
				return;
			}
		case authResultClassId: {
                String resultPacket = "Received AUTH_RES";
                logger.info(resultPacket);
				if (isTraceEnabled()) {
                    AuthenticationDispatcher.logTrace(resultPacket, "CCP", true);
				}
				AuthResultMessage resMsg = new AuthResultMessage();
				// Success or failure is decided only by isSuccess(): on success the context
				// completes authentication, and on failure the password is rejected for this
				// request.
				resMsg.parse(len, buf, HEADER_LENGTH);
				if (resMsg.isSuccess()) {
					this.context.onAuthenticationCompleted();
				} else {
					getAuthSink().rejectPassword(requestId);
				}
				return;
			}
		default:
			this.onError(requestId, "Received unknown class id " + cls + "");
			return;
		}
	}

	private void sendChallengeAnswer(int requestId, ChallengeMessage challengeMsg) {
		try {
			// The challenge must hold at least 16 bytes. The password prefix depends on the
			// session's password-key flag, which counts as false when there is no session. The
			// prefix is encoded with the platform default charset and hashed with MD5. The 16-byte
			// digest is XORed byte by byte with the challenge, and the result is hashed again.
			// digest() resets the MessageDigest, so the second hash does not include the password.
			byte[] C = challengeMsg.getChallenge();

			// create P
			// P[i] = C[i] ^ H(password)[i]
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] md5pwd = md5.digest(getLoginParams().getPasswordPrefix(protocol != null && protocol.getPasswordKey()).getBytes());

			byte[] arr = new byte[16];
			for (int i = 0; i < 16; i++) {
				arr[i] = (byte) (C[i] ^ md5pwd[i]);
			}

			// create R = Hash(P)
			byte[] R = md5.digest(arr);

			// send authAnswerClassId
			AuthAnswerMessage answerMsg = new AuthAnswerMessage(R, challengeMsg.getNonce());
			MessageCodec codec2 = new MessageCodec(authAnswerClassId, answerMsg.toBytes());
			final byte[] pkt2 = codec2.encode();
			sendPacket(pkt2);
		} catch (Exception e) {
			this.onError(requestId, "Failed to send challenge answer - " + e);
		}
	}

	private void processXyzMessage(int requestId, byte buf[], int len) throws Exception {
		// strip the packet header
		byte[] arr = new byte[len - HEADER_LENGTH];
		int i = 0;
        int headerLength = HEADER_LENGTH;
        while (i < arr.length) {
			arr[i] = buf[headerLength++];
			i++;
		}

		// parse message
		AuthMessage msg = this.decoder.parseMessage(arr);

		logger.info("processXYZMessage: {}, protocol version: {}",
				msg == null ? "n/a" : msg.getMessageId(), protocol != null ? "" + protocol.getVersion() : "n/a");

		// A decoded message acts on the current session, listener, context session and settings by
		// itself. A payload that cannot be decoded is logged as a hex dump and then thrown, and
		// the exception leaves onProtocolMessage.
		if (msg != null) {
			if (isTraceEnabled())
				AuthenticationDispatcher.logTrace(("processXYZMessage:" + msg.getDescription()), "CCP", true);
			msg.process(requestId, this.protocol, this.listener, this.context.getSession(), this.context.getSettings());
		} else {
			logger.error("Unable to decode XYZ message:\n{}", HexDump.toHexDump(arr));
			throw new Exception("Unable to decode XYZ message, aborting authentication.");
		}
	}

	private void sendXYZMessage(int requestId, AuthMessage msg) {
		logger.info("sendXYZMessage: {}", msg.getMessageId());
		if (isTraceEnabled())
			AuthenticationDispatcher.logTrace("sendXYZMessage:" + msg.getDescription(), "CCP", true);

		// A send failure is reported through onError and is not thrown.
		try {
			sendPacket(msg.getBytes());
		} catch (Exception e) {
			logger.catching(e);
			this.onError(requestId, "Failed to send XYZ message - " + e);
		}
	}

	@Override
    protected void onError(int requestId, String msg, Exception e) {
        boolean secondary = Flags.secondary();
        StringBuilder stringBuilder = new StringBuilder();
        String text = msg;
        // With the secondary flag off, the text is msg followed by " - " and the exception when
        // there is one: "Failed" with an IOException gives "Failed - java.io.IOException...". In
        // secondary mode only msg is reported and the exception is dropped.
        if (!secondary) {
            stringBuilder.append(msg);
            text = e == null ? "" : " - " + e;
        }
        text = stringBuilder.append(text)
				.toString();
		getAuthSink().reportError(requestId, text);
	}

	private void sendPacket(byte[] pkt) throws Exception {
		final byte[] msg = addPacketHeader(pkt);
		context.sendData(msg);
	}


	/**
	 * The frame holds the 4 marker bytes, then the 4 bytes that computeHeader builds from the
	 * payload length (header not counted), then the payload starting at HEADER_LENGTH. For
	 * example, a 10-byte payload gives a HEADER_LENGTH + 10 array with 10 passed to computeHeader.
	 */
	public static byte[] addPacketHeader(byte[] pkt) {
		final int len = pkt.length;

		final byte[] msg = new byte[HEADER_LENGTH + len];
        byte[] asciiHeader = "#%#%".getBytes();
		for (int i = 0; i < asciiHeader.length; i++) {
			msg[i] = asciiHeader[i];
		}
		byte[] arr = MessageCodec.computeHeader(len);
		for (int k = 0; k < 4; k++) {
			msg[asciiHeader.length + k] = arr[k];
		}

        for (int j = 0; j < len; j++) {
            msg[HEADER_LENGTH + j] = pkt[j];
        }
		return msg;
	}

	/**
	 * Determines whether the client needs PERM_TOKEN token type or not.
	 */
	public boolean requiresPermToken() {
		boolean secondary = Flags.secondary();
		// Whatever the mode, this check reduces to returning false when there is no session.
		if (!secondary || this.protocol == null) {
			if (this.protocol == null) {
				return false;
			}
		}

		final int account1 = this.protocol.getSoftTokenState();
		final int account2 = this.protocol.getTokenIndex();
		final String name = this.protocol.getTokenSubTypeLabel();
		// In secondary mode the type and suffix of TYPE_5_SUB2_A are enough. Otherwise the subtype
		// must match as well, and the suffix may be that of TYPE_5_SUB2_A or TYPE_5_SUB2_I.
		if (secondary) {
			return account1 == Channel.TYPE_5_SUB2_A.getType()
					&& StringUtils.endsWith(name, Channel.TYPE_5_SUB2_A.getSuffix());
		}
		return account1 == Channel.TYPE_5_SUB2_A.getType() && account2 == Channel.TYPE_5_SUB2_A.getSubtype()
				&& (StringUtils.endsWith(name, Channel.TYPE_5_SUB2_A.getSuffix())
				|| StringUtils.endsWith(name, Channel.TYPE_5_SUB2_I.getSuffix()));
	}

	// accessors used by BaseAuthenticationHandler and AuthenticationTask

	static void accessSendXyzMessage(AuthenticationHandler handler, int requestId, AuthMessage msg) {
		// These static package-level methods let the helper classes in this package reach private
		// members without making the members themselves wider.
		handler.sendXYZMessage(requestId, msg);
	}

	static ConnectionCallbacks accessAuthSink(AuthenticationHandler handler) {
		return handler.getAuthSink();
	}

	static AuthSession accessProtocol(AuthenticationHandler handler) {
		return handler.protocol;
	}

	static Logger accessLogger() {
		return logger;
	}

	static AuthHandler accessContext(AuthenticationHandler handler) {
		return handler.context;
	}

	static AuthListener accessListener(AuthenticationHandler handler) {
		return handler.listener;
	}

	static LoginConfig accessLoginParams(AuthenticationHandler handler) {
		return handler.getLoginParams();
	}

	static void accessStartXyzAuthentication(AuthenticationHandler handler, int requestId, int protocol,
			AuthParams params, BigInteger keyForUpgrade, ChallengeUi challengeUi) {
		handler.startXyzAuthentication(requestId, protocol, params, keyForUpgrade, challengeUi);
	}

}
