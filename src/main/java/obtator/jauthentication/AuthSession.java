/*
 * Keeps the mutable state of one login: the big-integer exchange values and session key, the
 * issued SessionToken, the token and password phase numbers, the supported channels and the result
 * flags. startAuthentication reads authPhase and passwordState to choose the first step and hands
 * its message to AuthListener.onAuthStep. The token branch goes through dispatchAuthMethod, which
 * may hand off to the controller's read-only client or choose a message by softTokenState. Most
 * decisions branch on Flags.isNotServerMode or Flags.isServerMode, read at call time. Login name,
 * host name and password come from the LoginConfig passed to the constructor.
 */
package obtator.jauthentication;

import java.math.BigInteger;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.telemetry.Telemetry;
import obtator.iserver.ServerState;
import obtator.jutils.CollectionUtils;

/**
 * Holds the state of an authentication session.
 */
public class AuthSession {
    private static final Logger logger = LogManager.getLogger(AuthSession.class);
    /**
     * Lowest mode at which getTokenSubType builds a sub-type when not in server mode; below it
     * that method returns null.
     */
    public static final int subTypeThreshold = 15;

    /**
     * Selects the token message in dispatchAuthMethod (3, 4, 5 or 6 when not in server mode, only
     * 3 otherwise), and is also read by requiresPassword and useSms.
     */
    private int softTokenState = 0;
    private boolean done;
    /**
     * Number placed at the start of the getTokenSubType result, and passed with softTokenState to
     * Channel.TYPE_4_SUB1.matches in useSms.
     */
    private int tokenIndex = 0;
    private boolean readOnly;
    private BigInteger prime = null;
    private BigInteger generator = null;
    private BigInteger clientPublic = null;
    private BigInteger serverPublic = null;
    private BigInteger clientPrivate = null;
    private BigInteger serverPrivate = null;
    private SessionToken sessionToken = null;
    private BigInteger sessionKey = null;
    /**
     * Compared with subTypeThreshold outside server mode, and with zero in server mode, by
     * getTokenSubType.
     */
    private int mode = 0;

        /**
         * @return the prime
         */
        public BigInteger getPrime() {
            return prime;
        }

        /**
         * @return the generator
         */
        public BigInteger getGenerator() {
            return generator;
        }

        /**
         * @return the clientPublic
         */
        public BigInteger getClientPublic() {
            return clientPublic;
        }

        /**
         * @return the serverPublic
         */
        public BigInteger getServerPublic() {
            return serverPublic;
        }

        /**
         * @return the clientPrivate
         */
        public BigInteger getClientPrivate() {
            return clientPrivate;
        }

        /**
         * @return the serverPrivate
         */
        public BigInteger getServerPrivate() {
            return serverPrivate;
        }

        /**
         * @return the sessionToken
         */
        public SessionToken getSessionToken() {
            return sessionToken;
        }

        /**
         * @return the sessionKey
         */
        public BigInteger getSessionKey() {
            return sessionKey;
        }

        /**
         * @return login name according to config
         */
        public String getLoginName() {
            // Same value as getLoginId.
            return getLoginId();
        }

        /**
         * @param mode the mode to set
         */
        public void setMode(int mode) {
            this.mode = mode;
        }

        /**
         * @return the mode
         */
        public int getMode() {
            return mode;
        }

        /**
         * @return the softTokenState
         */
        public int getSoftTokenState() {
            return softTokenState;
        }

        /**
         * @return the tokenIndex
         */
        public int getTokenIndex() {
            return tokenIndex;
        }

        /**
         * When not in server mode, a non-zero authPhase makes startAuthentication begin with a
         * SessionAuthMessage; otherwise it is the value tested against zero to choose between
         * token and password login.
         */
        private int authPhase = 0;

        /**
         * @return the authPhase
         */
        public int getAuthPhase() {
            return authPhase;
        }

        /**
         * When not in server mode and authPhase is 0, startAuthentication picks token login for 0
         * and password login for any other value; in server mode requiresPassword tests only bit
         * 0.
         */
        private int passwordState = 0;

        /**
         * @return the passwordState
         */
        public int getPasswordState() {
            return passwordState;
        }

        private boolean loggedIn = false;

        public boolean isLoggedIn() {
            return loggedIn;
        }

        private boolean authenticated = false;

        /**
         * @return the authenticated
         */
        public boolean isAuthenticated() {
            return authenticated;
        }

        private byte[] challenge;

        /**
         * @return challenge
         */
        public byte[] getChallenge() {
            return challenge;
        }

        private BigInteger salt;

        /**
         * @return salt
         */
        public BigInteger getSalt() {
            return salt;
        }

        private String userName;

        public String getUserName() {
            return userName;
        }

        private String tokenSubTypeLabel;

        public String getTokenSubTypeLabel() {
            return this.tokenSubTypeLabel;
        }


        public boolean isReadOnly() {
            return this.readOnly;
        }

        /**
         * Supported authentication types
         */
        private List<Channel> authTypes;

        public List<Channel> getAuthTypes() {
            return this.authTypes;
        }

        /**
         * @return the done
         */
        public boolean isDone() {
            return done;
        }

        /**
         * @param prime the prime to set
         */
        public void setPrime(BigInteger prime) {
            this.prime = prime;
        }

        /**
         * @param generator the generator to set
         */
        public void setGenerator(BigInteger generator) {
            this.generator = generator;
        }

        /**
         * @param clientPublic the clientPublic to set
         */
        public void setClientPublic(BigInteger clientPublic) {
            this.clientPublic = clientPublic;
        }

        /**
         * @param serverPublic the serverPublic to set
         */
        public void setServerPublic(BigInteger serverPublic) {
            this.serverPublic = serverPublic;
        }

        /**
         * @param clientPrivate the clientPrivate to set
         */
        public void setClientPrivate(BigInteger clientPrivate) {
            this.clientPrivate = clientPrivate;
        }

        /**
         * @param serverPrivate the serverPrivate to set
         */
        public void setServerPrivate(BigInteger serverPrivate) {
            this.serverPrivate = serverPrivate;
        }

        /**
         * @param sessionToken the sessionToken to set
         */
        public void setSessionToken(SessionToken sessionToken) {
            this.sessionToken = sessionToken;
        }

        /**
         * @param sessionKey the sessionKey to set
         */
        public void setSessionKey(BigInteger sessionKey) {
            this.sessionKey = sessionKey;
        }

        /**
         * @param softTokenState the softTokenState to set
         */
        public void setSoftTokenState(int softTokenState) {
            this.softTokenState = softTokenState;
        }

        /**
         * @param tokenIndex the tokenIndex to set
         */
        public void setTokenIndex(int tokenIndex) {
            this.tokenIndex = tokenIndex;
        }

        /**
         * @param authPhase the authPhase to set
         */
        public void setAuthPhase(int authPhase) {
            this.authPhase = authPhase;
        }

        public void setPasswordState(int passwordState) {
            this.passwordState = passwordState;
        }

        /**
         * @param loggedIn the loggedIn to set
         */
        public void setLoggedIn(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }

        /**
         * @param challenge the challenge to set
         */
        public void setChallenge(byte[] challenge) {
            this.challenge = challenge;
        }

        /**
         * @param salt the salt to set
         */
        public void setSalt(BigInteger salt) {
            this.salt = salt;
        }

        /**
         * @param userName the userName to set
         */
        public void setUserName(String userName) {
            this.userName = userName;
        }

        /**
         * @param tokenType the tokenType to set
         */
        public void setTokenSubTypeLabel(String tokenType) {
            this.tokenSubTypeLabel = tokenType;
        }

        public void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
        }

        public void setAuthTypes(List<Channel> authTypes) {
            this.authTypes = authTypes;
        }

        /**
         * @param done the done to set
         */
        public void setDone(boolean done) {
            this.done = done;
        }

        /**
         * In server mode only bit 0 of passwordState counts, so 3 gives true and 2 gives false.
         * Otherwise it returns false for passwordState 0, for a null, empty or single-entry
         * channel list, or for one holding Channel.EMPTY, and after those checks true only while
         * softTokenState is 0. Example: passwordState 1, channels [A, B] and softTokenState 0 give
         * true.
         */
        public boolean requiresPassword() {
            boolean notServerMode = Flags.isNotServerMode();
            if (!notServerMode) {
                return (passwordState & 1) != 0;
            }

            if (passwordState == 0) {
                return false;
            }

            if (CollectionUtils.isNullOrEmpty(authTypes)) {
                return false;
            }

            if (authTypes.contains(Channel.EMPTY)) {
                return false;
            }

            if (authTypes.size() <= 1) {
                return false;
            }

            return softTokenState == 0;
        }

        /**
         * When Flags.isNotServerMode() holds, a null or empty list gives false, and otherwise the
         * result is true only if two or more channels pass isLiveUserType; a single passing entry
         * gives false. Otherwise the result is simply whether the list is null or empty.
         */
        public boolean hasExactlyOneAuthType() {
            boolean notServerMode = Flags.isNotServerMode();
            boolean empty = CollectionUtils.isNullOrEmpty(authTypes);
            if (!notServerMode) {
                return empty;
            }

            if (empty) {
                return false;
            }

            return authTypes.stream().filter(AuthSession::isLiveUserType).count() > 1;
        }

        /**
         * getPassword, getLoginId and getHostName call methods on it directly, so a null here
         * fails in those calls.
         */
        private final obtator.jclient.login.LoginConfig loginClient;

        /**
         * The protocol version of NS_AUTH_START: 5 and up use SRP, 16/18 add security-code
         * fields, 36 sends the token index.
         */
        private int version;

        public int getVersion() {
            return version;
        }

        public void setProtocolVersion(int version) {
            this.version = version;
        }

        private boolean longPwdAllowed;

        public void setLongPwdAllowed(boolean longPwdAllowed) {
            this.longPwdAllowed = longPwdAllowed;
        }

        /**
         * Whether the whole password may be used; otherwise only its allowed prefix.
         */
        public boolean getPasswordKey() {
            return longPwdAllowed;
        }

        public String getPassword() {
            return loginClient.getPasswordPrefix(getPasswordKey());
        }

        /**
         * With more than one live channel, the channel the user chose last time is used.
         */
        public boolean isChannelFixed() {
            return hasExactlyOneAuthType();
        }

        private byte[] signature;

        /**
         * Signature for a signed (781) session-token answer; null sends the simple form (772).
         */
        public byte[] getSignature() {
            return signature;
        }

        /**
         * The type value (TokenType.getValue) of the session token, -1 without one.
         */
        public int getTokenType() {
            return sessionToken == null ? -1 : (int) sessionToken.getType().getValue();
        }

        /**
         * True only for a PERMANENT token; isPermTokenConfirmed reports the authenticated flag
         * instead, and getPermToken returns whatever token is held, of any type.
         */
        public boolean isPermTokenIssued() {
            return sessionToken != null && sessionToken.getType() == TokenType.PERMANENT;
        }

        public boolean isPermTokenConfirmed() {
            return authenticated;
        }

        public SessionToken getPermToken() {
            return sessionToken;
        }

        /**
         * The SMS channel (4.1) asks for delivery by SMS.
         */
        public boolean useSms() {
            return Channel.TYPE_4_SUB1.matches(softTokenState, tokenIndex);
        }

        /**
         * The flag is stored before any early return. Whether to report AUTHENTICATED, tagged
         * "farm" or "CCP" by isFarm, then depends on mode: when not in server mode it needs both
         * readOnlyAllowed and a true argument; otherwise readOnlyAllowed alone decides, so
         * clearing the flag also reports.
         */
        public void setAuthenticated(boolean authenticated) {
            boolean notServerMode = Flags.isNotServerMode();
            this.authenticated = authenticated;

            boolean report = readOnlyAllowed;
            if (notServerMode) {
                if (!report) {
                    return;
                }
                report = authenticated;
            }

            if (report) {
                AuthenticationDispatcher.report("AUTHENTICATED", isFarm ? "farm" : "CCP",true);
            }

        }

        /**
         * Chooses the report tag in setAuthenticated and the login id source in getLoginId; when
         * not in server mode it also skips start telemetry.
         */
        private final boolean isFarm;

        /**
         * Gate for the AUTHENTICATED report in setAuthenticated.
         */
        private final boolean readOnlyAllowed;

        public AuthSession(obtator.jclient.login.LoginConfig loginClient, boolean isFarm, boolean readOnlyAllowed) {
            this.loginClient = loginClient;
            this.isFarm = isFarm;
            this.readOnlyAllowed = readOnlyAllowed;
        }

        /**
         * Telemetry is skipped when the bridge's default status code is true or, when not in
         * server mode, for a farm login. The step then depends on authPhase and passwordState as
         * described on those fields, and each chosen message goes to loginConnector.onAuthStep
         * with the login id. In server mode a zero authPhase only logs and returns without sending
         * any step.
         */
        public void startAuthentication(int loginId, AuthListener loginConnector, ChallengeUi frame, Dispatcher controller) throws Exception {
            boolean notServerMode = Flags.isNotServerMode();
            boolean skipTelemetry = ServerState.getBridge().getDefaultStatusCode();
            if (notServerMode && !skipTelemetry) {
                skipTelemetry = isFarm;
            }
            if (!skipTelemetry) {
                Telemetry.getCurrentRecord().onStartAuthentication();
            }

            int authState = authPhase;
            if (notServerMode) {
                if (authState != 0) {
                    AuthMessage authMsg = new SessionAuthMessage(1);
                    logger.info("Starting soft token Authentication");
                    loginConnector.onAuthStep(loginId, authMsg);
                    return;
                }
                authState = passwordState;
            }

            if (authState == 0) {
                logger.info("Starting Token Authentication");
                if (!notServerMode) {
                    return;
                }

                // Without a controller dispatchAuthMethod cannot go on; the caller reports the failure.
                if (controller == null) {
                    throw new Exception("blankout is turned on, however authClient is null. -> token authentication needs auth client");
                }

                dispatchAuthMethod(loginId, loginConnector, frame, controller);
                return;
            }

            // Password path, reached with a non-zero authState: telemetry records the query unless
            // the bridge's default status code is true, and then the step is sent.
            AuthMessage authMessage = new SrpMessage(1);
            logger.info("Starting password Authentication");

            if (!ServerState.getBridge().getDefaultStatusCode()) {
                Telemetry.getCurrentRecord().onXyzAuthQuery();
            }

            loginConnector.onAuthStep(loginId, authMessage);
        }


        /**
         * When not in server mode it needs a non-null controller, since its read-only client is
         * asked first and a true answer ends the method; in server mode the bridge's default
         * status code alone decides whether to stop. Next, softTokenState 3, 4 and 5 pick the
         * image, security-code and challenge-response messages, and 6 picks the token message when
         * not in server mode; in server mode 3 picks the token message. With no match the listener
         * receives a null message. Every path that reaches onAuthStep first sets the token-auth
         * flag.
         */
        public void dispatchAuthMethod(int loginId , AuthListener loginConnector ,
                                       ChallengeUi frame , Dispatcher controller ) throws Exception {
            boolean notServerMode = Flags.isNotServerMode();
            boolean handled = ServerState.getBridge().getDefaultStatusCode();
            if (notServerMode) {
                if (!handled) {
                    Telemetry.getCurrentRecord().onStartTokenAuth();
                }
                handled = controller.getReadOnlyClient().tryReadOnlyLogin(controller, this, loginConnector, frame, loginId);
            }

            if (handled) {
                return;
            }

            AuthMessage authMsg = null;
            // outside the regular mode state 3 selects IBTK
            int ibtkState = 3;
            if (notServerMode) {
                if (softTokenState == 3) {
                    authMsg = new ImageChallengeMessage(1);
                    obtator.jutils.StringUtils.getInstance().getTokenAuthFlag().set(true);
                    loginConnector.onAuthStep(loginId, authMsg);

                    return;
                }

                if (softTokenState == 4) {
                    authMsg = SecurityCodeMessage.createMessage(loginId, loginConnector, frame, controller, this);
                    obtator.jutils.StringUtils.getInstance().getTokenAuthFlag().set(true);
                    loginConnector.onAuthStep(loginId, authMsg);

                    return;
                }

                if (softTokenState == 5) {
                    authMsg = new ChallengeResponseMessage(1, getTokenSubType());
                    obtator.jutils.StringUtils.getInstance().getTokenAuthFlag().set(true);
                    loginConnector.onAuthStep(loginId, authMsg);

                    return;
                }

                // States 3 to 5 already returned above, so only 6 selects the token message here.
                ibtkState = 6;
            }

            if (softTokenState == ibtkState) {
                logger.info("Starting IBTK.");
                authMsg = new TokenAuthMessage(1);
            }

            obtator.jutils.StringUtils.getInstance().getTokenAuthFlag().set(true);
            loginConnector.onAuthStep(loginId, authMsg);
        }


        /**
         * When not in server mode, a mode below 15 yields null and otherwise tokenIndex decides;
         * in server mode, mode decides. A positive deciding value gives tokenIndex followed by the
         * label, and any other value gives an empty string: mode 20, tokenIndex 2 and label "A"
         * give "2A", while tokenIndex 0 gives "".
         */
        public String getTokenSubType() {
            boolean serverMode = Flags.isServerMode();
            String tokenSubType = null;
            int value = mode;
            if (!serverMode) {
                if (value < subTypeThreshold) {
                    return tokenSubType;
                }
                value = tokenIndex;
            }
            if (value > 0)
                tokenSubType = "" + tokenIndex + obtator.jutils.StringUtils.nullToEmpty(tokenSubTypeLabel);
            else
                tokenSubType = "";
            logger.info("SWCR tokenSubType={}", tokenSubType);
            return tokenSubType;
        }

        /**
         * @return login id for this user.
         */
        public String getLoginId() {
            // Server mode or a non-farm login uses the display name; a farm login outside server
            // mode uses getLoginOrToken.
            return Flags.isServerMode() || !isFarm ? loginClient.getDisplayName() : loginClient.getLoginOrToken();
        }

        public String getHostName() {
            return loginClient.getSessionId();
        }

        public boolean canUseSoftToken() {
            return obtator.jclient.login.LoginConfig.isUserReady(loginClient);
        }

        /**
         * When not in server mode, returns false without a token or with one already of type
         * TWSRO, and otherwise installs sessionToken.readOnlyCopy(). In server mode the current
         * token, even a null one, is set back unchanged and the result is true.
         */
        boolean switchToReadOnlyToken() {
            boolean serverMode = Flags.isServerMode();
            SessionToken st = sessionToken;
            if (!serverMode) {
                if (st == null) {
                    return false;
                }

                if (st.getType() == TokenType.TWSRO) {
                    return false;
                }

                st = sessionToken.readOnlyCopy();
            }

            logger.info("In AuthenticationProtocol-updateSessionTokenForSimulatedTradingLoginWithLiveUser: changing to read-only token: originalToken={} newReadOnlyToken={}", sessionToken, st);
            setSessionToken(st);
            return true;
        }

        /**
         * In server mode only Channel.EMPTY counts as live; otherwise every other channel does.
         */
        private static boolean isLiveUserType(Channel type) {
            return Flags.isServerMode()
                ? type.equals(Channel.EMPTY)
                : !type.equals(Channel.EMPTY);
        }

}
