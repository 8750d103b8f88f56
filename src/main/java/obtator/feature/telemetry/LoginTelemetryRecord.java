/*
 * Keeps the timestamps and outcome of one login or single sign-on attempt, filled in by event
 * callbacks as the attempt moves from socket opening through authentication to the ready main
 * window. Each timed event stores System.currentTimeMillis() in its own field and writes a log
 * line, so a zero field means that event has not happened yet. Authentication failure, connection
 * errors and the ready main window all end by calling onFinish, which stamps the finish time. A
 * static guard array, shared by every record and also read by Telemetry, changes how failures are
 * judged when it is null. The nested enums pair report keys and values with short JSON strings.
 */
package obtator.feature.telemetry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jconnection.Endpoint;
import obtator.jutils.StringUtils;

public class LoginTelemetryRecord {
    /**
     * Uses the Telemetry class as the logger name, so these lines are logged under the same name
     * as the rest of the telemetry.
     */
    private static final Logger LOGGER = LogManager.getLogger(Telemetry.class);

    /**
     * Shared by all records; the static block makes it a one-element array, so it stays non-null
     * unless setGuard(null) is called, and while it is null failures are judged by protocol alone
     * and connect errors keep their raw reason.
     */
    private static int[] guard;

    static {
        setGuard(new int[1]);
    }

    /**
     * Fixed at construction to LOGIN or SSO, while every other field is filled in as events
     * arrive.
     */
    private final Type type;
    private String  user;
    private String  endPoint;
    /**
     * Stays 0 until onSocketOpenStart reads the endpoint's port.
     */
    private int     port;
    /**
     * Boxed so that null can mean not reported yet, as distinct from false; newUser is set by
     * onNsMsg and prodAccount by onRestoreWorkspace.
     */
    private Boolean newUser;
    private Boolean prodAccount;
    private int loginAttempt;
    private boolean authenticated;
    private String  failureReason;

    /**
     * All the timestamps below are epoch milliseconds and stay 0 until their event fires, so a
     * difference between two of them is meaningful only when both are non-zero.
     */
    private long loginStartTime;
    private long sessionStartTime;  // creation time of the telemetry singleton
    private long socketOpenStart;
    private long socketOpenEnd;
    private long loginMessageReq;
    private long conmanRedirect;
    private long xyzAuthQuery;
    private long xyzAuthServerProof;
    private long failedTime;
    private long startTokenAuth;
    private long tokenAuthCompleted;
    private long nsFixStart;
    private long fixLogin;
    private long requestDestTreeStart;
    private long requestDestTreeEnd;
    private long restoreWorkspaceStart;
    private long mainWinReady;
    private long finish;

    /**
     * Set only by startSso and onEndSso; endValue likewise comes only from onEndSso.
     */
    private long ssoStartTime;
    private long authStart;
    private long authEnd;
    private RequestValue endValue;

    public Type getType() { return type; }
    public String getUser() { return user; }
    public String getEndPoint() { return endPoint; }
    public int getPort() { return port; }
    public Boolean getNewUser() { return newUser; }
    public Boolean getProdAccount() { return prodAccount; }
    public int getLoginAttempt() { return loginAttempt; }
    public boolean isAuthenticated() { return authenticated; }
    public String getFailureReason() { return failureReason; }
    public long  getLoginStartTime() { return loginStartTime; }
    public long getSessionStartTime() { return sessionStartTime; }

    public long getSocketOpenStart() { return socketOpenStart; }
    public long getSocketOpenEnd() { return socketOpenEnd; }
    public long getLoginMessageReq() { return loginMessageReq; }
    public long getConmanRedirect() { return conmanRedirect; }
    public long getXyzAuthQuery() { return xyzAuthQuery; }
    public long getXyzAuthServerProof() { return xyzAuthServerProof; }
    public long getStartTokenAuth() { return startTokenAuth; }
    public long getTokenAuthCompleted() { return tokenAuthCompleted; }
    public long getFailedTime() { return failedTime; }

    public long getNsFixStart() { return nsFixStart; }
    public long getFixLogin() { return fixLogin; }
    public long getRequestDestTreeStart() { return requestDestTreeStart; }
    public long getRequestDestTreeEnd() { return requestDestTreeEnd; }
    public long getRestoreWorkspaceStart() { return restoreWorkspaceStart; }
    public long getMainWinReady() { return mainWinReady; }
    public long getFinish() { return finish; }

    public long getSsoStartTime() { return ssoStartTime; }
    public long getAuthStart() { return authStart; }
    public long getAuthEnd() { return authEnd; }
    public RequestValue getEndValue() { return endValue; }

    //======================================================
    //  Field update
    //======================================================
    public void setAuthenticated(boolean authenticated) { this.authenticated = authenticated; }
    public void setFailedTime(long failedTime) { this.failedTime = failedTime; }

    // =====================================================
    //      C'tor
    // =====================================================
    LoginTelemetryRecord(Type type) {
        // The constructor is package-private, so records are made inside this package, as
        // Telemetry's startLogin and startSso do.
        this.type = type;
    }

    // =====================================================
    //      Login Participant events
    // =====================================================
    public void startLogin(String userName, long startTime, long createdTime) {
        // Copies the account and start time passed in by the caller; the login start is not read
        // from the clock here.
        user = userName;
        sessionStartTime = createdTime;
        loginStartTime = startTime;
        LOGGER.info("### startLogin startTime=" + loginStartTime);
    }

    /**
     * Unlike startLogin, keeps the passed time as ssoStartTime and stamps authStart from the clock
     * itself, so the two can differ by the delay between the caller's clock read and this call.
     */
    void startSso(String userName, long startTime, long createdTime) {
        user = userName;
        sessionStartTime = createdTime;
        ssoStartTime = startTime;
        authStart = System.currentTimeMillis();
        LOGGER.info("### startSso authStart=" + authStart);
    }

    /**
     * Marks the end of single sign-on: stamps authEnd, replaces any earlier endpoint with the
     * given one, and sets endValue to SINGLE_STEP for true or TWO_STEP_FALLBACK for false.
     */
    public void onEndSso(boolean isSingleStep, String endPointIn) {
        endPoint = endPointIn;
        authEnd = System.currentTimeMillis();
        endValue = isSingleStep ? RequestValue.SINGLE_STEP : RequestValue.TWO_STEP_FALLBACK;
        LOGGER.info("### onEndSso singleStep=" + isSingleStep + "; endPoint=" + endPointIn + "; authEnd=" + authEnd);
        if (StringUtils.getFlags() == null) {
            setGuard(new int[5]);
        }
    }


    /**
     * Stamps the start before reading the endpoint, then stores its host and port; endpoint must
     * be non-null because its getters are called without a check.
     */
    public void onSocketOpenStart(Endpoint endpoint) {
        socketOpenStart = System.currentTimeMillis();

        var guard = getGuard();
        endPoint = endpoint.getHost();
        port     = endpoint.getPort();
        LOGGER.info("### onSocketOpenStart socketOpenStart=" + socketOpenStart + "; endPoint=" + endPoint + "; port=" + port);

        if (guard == null) {
            StringUtils.setFlags(new StringUtils[1]);
        }

    }

    public void onSocketOpenEnd() {
        socketOpenEnd = System.currentTimeMillis();
        LOGGER.info("### onSocketOpenEnd socketOpenEnd=" + socketOpenEnd);
    }

    /**
     * Stamps loginMessageReq and stores the brand-new-user flag, so newUser is non-null from this
     * call on.
     */
    public void onNsMsg(boolean brandNewUser) {
        loginMessageReq = System.currentTimeMillis();
        newUser = brandNewUser;
        LOGGER.info("### onNsMsg loginMessageReq=" + loginMessageReq + "; brandNewUser=" + brandNewUser);
    }

    public void onConmanRedirect() {
        conmanRedirect = System.currentTimeMillis();
        LOGGER.info("### onConmanRedirect");
    }

    /**
     * Only logs; no field records this event, unlike the query and server-proof steps below.
     */
    public void onStartAuthentication() {
        LOGGER.info("### onStartAuthentication");
    }

    public void onXyzAuthQuery() {
        LOGGER.info("### onXyzAuthQuery");
        xyzAuthQuery = System.currentTimeMillis();
    }

    public void onXyzAuthParams() {
        LOGGER.info("### onXyzAuthParams");
    }

    public void onXyzAuthServerProof() {
        LOGGER.info("### onXyzAuthServerProof");
        xyzAuthServerProof = System.currentTimeMillis();
    }

    public void onStartTokenAuth() {
        LOGGER.info("### onStartTokenAuth");
        startTokenAuth = System.currentTimeMillis();
    }

    /**
     * With the guard set, a non-zero protocol stamps tokenAuthCompleted, and the authenticated
     * flag is stored and decides success; with the guard null, success is just a non-zero
     * protocol. On failure the failure time and reason are set and the record is finished. For
     * example, protocol 2 with authenticated false gives wrong_second_factor, and protocol 0 with
     * authenticated false gives wrong_pwd.
     */
    public void onAuthenticationCompleted(int authenticationProtocol, boolean authenticated) {
        LOGGER.info("### onAuthenticationCompleted tokenProtocol=" + authenticationProtocol + "; authenticated=" + authenticated);
        var guard = getGuard();
        boolean passed = authenticationProtocol != 0;

        if (guard != null) {
            if (authenticationProtocol != 0) {
                tokenAuthCompleted = System.currentTimeMillis();
            }
            this.authenticated = authenticated;
            passed = authenticated;
        }

        if (passed) {
            return;
        }
        failedTime = System.currentTimeMillis();
        failureReason = (authenticationProtocol != 0 ? "wrong_second_factor" : "wrong_pwd");
        onFinish();
    }

    public void onNsFixStart() {
        LOGGER.info("### onNsFixStart");
        nsFixStart = System.currentTimeMillis();
    }

    public void onFixLogin() {
        fixLogin = System.currentTimeMillis();
        LOGGER.info("### onFixLogin");

    }

    public void onRequestDestinationTreeStart() {
        LOGGER.info("### onRequestDestinationTreeStart");
        requestDestTreeStart = System.currentTimeMillis();
    }

    public void onRequestDestinationTreeEnd() {
        LOGGER.info("### onRequestDestinationTreeEnd");
        requestDestTreeEnd = System.currentTimeMillis();
    }

    public void onRestoreWorkspace(boolean isProdAccount) {
        LOGGER.info("### onRestoreWorkspace isProdAccount=" + isProdAccount);
        restoreWorkspaceStart = System.currentTimeMillis();
        prodAccount = isProdAccount;
    }

    /**
     * The ready main window is the successful end point, so finish is stamped here too.
     */
    public void onMainWinReady() {
        LOGGER.info("### onMainWinReady");
        mainWinReady = System.currentTimeMillis();
        onFinish();
    }

    /**
     * Overwrites rather than increments, so the caller supplies the attempt number.
     */
    public void onLoginAttempt(int attempt) {
        LOGGER.info("### loginAttempt loginAttempt=" + attempt);
        loginAttempt = attempt;
    }

    /**
     * With the guard set, the record is marked unauthenticated, and a cancel is stored as canceled
     * in place of the given error. With the guard null, the error text is stored as is and
     * authenticated is left unchanged. Either way the record is finished.
     */
    public void onConnectError(boolean isCanceled, String error) {
        var guard = getGuard();
        LOGGER.info("### onConnectError canceled=" + isCanceled + "; reason=" + error);
        if (guard != null) {
            authenticated = false;

            if (isCanceled) {
                failureReason = "canceled";
                if (guard == null) {
                    failureReason = error;
                }
            } else {
                failureReason = error;
            }
        } else {
            failureReason = error;
        }
        onFinish();
    }

    /**
     * Each call overwrites finish, so a record that is finished twice keeps the later time.
     */
    public void onFinish() {
        LOGGER.info("### onFinish");
        finish = System.currentTimeMillis();
    }

    /**
     * Replaces the guard for every record at once, and also changes whether
     * Telemetry.getCurrentRecord creates records on demand.
     */
    public static void setGuard(int[] guard) {
        LoginTelemetryRecord.guard = guard;
    }

    public static int[] getGuard() {
        return guard;
    }

    /**
     * The kind of login a record describes.
     */
    public enum Type {
        LOGIN,
        SSO;
    }

    /**
     * Report field names, each holding the short JSON key that jsonValue returns; for example
     * SESSION_START_TIME gives sstm.
     */
    public enum RequestKey {
        REQUEST_TYPE("type"),
        SESSION_START_TIME("sstm"),
        PRODUCTION_ACCOUNT("prod"),
        LANGUAGE("lang"),
        BUILD("build"),
        VERSION("version"),
        OPERATING_SYSTEM("os"),
        CHECK_POINT("check_point"),
        END_POINT("end_point"),
        PORT("port"),
        ATTEMPT("attempt"),
        SUCCESS("success"),
        REASON("reason"),
        NEW_USER("new_user"),
        LOGIN_START("login_start"),
        SSO("sso"),
        LIST("list"),
        ACTION("a"),
        TIME("tr"),

        ;

        private final String m_jsonValue;
        public String jsonValue() { return m_jsonValue; }
        private RequestKey(String jsonValue) {
            this.m_jsonValue = jsonValue;
        }
    }

    /**
     * Values that go with the keys above, each mapped to a JSON string by jsonValue; within this
     * class only SINGLE_STEP and TWO_STEP_FALLBACK are used, by onEndSso.
     */
    public enum RequestValue {
        LOGIN_REST("login_rest"),
        SSO_LOGIN("sso_login"),
        SOCKET_START("socket_start"),
        SOCKET_END("socket_end"),
        LOGIN_MESSAGE_REQ("login_message_req"),
        CONMAN_REDIRECT("conman_redirect"),
        XYZ_START("xyz_start"),
        XYZ_END("xyz_end"),
        SECOND_FACTOR_START("second_factor_start"),
        SECOND_FACTOR_END("second_factor_end"),
        FAIL("fail"),
        NS_FIX_START("ns_fix_start"),
        LOGIN_MESSAGE_RESP("login_message_resp"),
        REQUEST_DEST_TREE_START("request_dest_tree_start"),
        REQUEST_DEST_TREE_END("request_dest_tree_end"),
        RESTORE_WINDOW_START("restore_window_start"),
        RESTORE_WINDOW_END("restore_window_end"),
        FINISH("finish"),

        AUTH_START("auth_start"),
        AUTH_END("auth_end"),
        SINGLE_STEP ("single_step"),
        TWO_STEP_FALLBACK("two_step_fallback"),
        ;


        private final String m_jsonValue;
        public String jsonValue() { return m_jsonValue; }
        private RequestValue(String jsonValue) {
            this.m_jsonValue = jsonValue;
        }
    }
}
