package obtator.feature.telemetry;

/**
 * Values sent for request keys. Up to FINISH they mark login steps. From AUTH_START on they belong
 * to SSO records, and onEndSso sets SINGLE_STEP or TWO_STEP_FALLBACK as endValue.
 */
public enum  LoginTelemetryRecord$RequestValue {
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
    private LoginTelemetryRecord$RequestValue(String jsonValue) {
        this.m_jsonValue = jsonValue;
    }
}
