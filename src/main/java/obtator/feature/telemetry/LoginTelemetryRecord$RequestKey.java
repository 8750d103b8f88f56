package obtator.feature.telemetry;

/**
 * Keys of a telemetry request. jsonValue() is the name that gets written out, so renaming a
 * constant does not change the output.
 */
public enum  LoginTelemetryRecord$RequestKey {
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
    private LoginTelemetryRecord$RequestKey(String jsonValue) {
        this.m_jsonValue = jsonValue;
    }
}
