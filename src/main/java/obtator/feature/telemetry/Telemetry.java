/*
 * Holds one process-wide instance that tracks the user's login attempts as LoginTelemetryRecord
 * objects. setAccount stores the account and start time that each new LOGIN record copies, and
 * startLogin makes that record current and appends it to a capped history. The forwarding methods
 * pass events to the current record. Single sign-on records from startSso are returned to the
 * caller, but they are neither made current nor stored.
 */
package obtator.feature.telemetry;

import obtator.jconnection.Endpoint;

import java.util.ArrayList;
import java.util.List;

public class Telemetry {
    public static final boolean ENABLED = true;

    private static final int    MAX_RECORDS = 3;
    private static Telemetry    INSTANCE    = new Telemetry();

    /**
     * Set once when INSTANCE is built during class initialization, and passed to every record as
     * its session start.
     */
    private final long          createdTime = System.currentTimeMillis();
    private long                startTime;
    private String              account;
    private LoginTelemetryRecord currentRecord;
    private List<LoginTelemetryRecord> records = new ArrayList<>();


    public static Telemetry getInstance() { return INSTANCE; }

    public static LoginTelemetryRecord getCurrentRecord() {
        return INSTANCE.getOrCreateRecord();
    }

    private LoginTelemetryRecord getOrCreateRecord() {
        var guard = LoginTelemetryRecord.getGuard();
        // A record is created on demand only while the guard is non-null. Otherwise currentRecord
        // is returned as is, and it stays null until startLogin or onLogin has run, so the
        // forwarding methods below need a login started first.
        if (guard != null && currentRecord == null) {
            return startLogin();
        }
        return currentRecord;

    }

    public LoginTelemetryRecord startLogin() {
        currentRecord = new LoginTelemetryRecord(LoginTelemetryRecord.Type.LOGIN);
        currentRecord.startLogin(account, startTime, createdTime);
        var guard = LoginTelemetryRecord.getGuard();
        records.add(currentRecord);
        // keep the first record and drop the oldest of the later ones
        if (records.size() > MAX_RECORDS) {
            // Example: with records A, B and C, adding D makes the size 4, so index 1 (B) is
            // removed, leaving A, C and D.
            records.remove(1);
        }
        return currentRecord;
    }

    public LoginTelemetryRecord startSso() {
        LoginTelemetryRecord ssoRecord = new LoginTelemetryRecord(LoginTelemetryRecord.Type.SSO);
        ssoRecord.startSso(account, System.currentTimeMillis(), createdTime);
        return ssoRecord;
    }

    public List<LoginTelemetryRecord> getRecords() { return records; }

    /**
     * A login by the user starts a new record.
     */
    public void onLogin(String userId) {
        setAccount(userId);
        startLogin();
    }

    /**
     * The record of the login in progress, which counts the attempts.
     */
    public LoginTelemetryRecord loginTracker() {
        return getCurrentRecord();
    }

    /**
     * The record of the login in progress, which takes its failure.
     */
    public static LoginTelemetryRecord loginErrors() {
        return getCurrentRecord();
    }

    public void recordEndpoint(Endpoint endpoint) {
        getCurrentRecord().onSocketOpenStart(endpoint);
    }

    public void onSocketOpenEnd() {
        getCurrentRecord().onSocketOpenEnd();
    }

    public void report(int authenticationProtocol, boolean authenticated) {
        getCurrentRecord().onAuthenticationCompleted(authenticationProtocol, authenticated);
    }

    public void setAccount(String account) {
        this.account = account;
        startTime = System.currentTimeMillis();
    }

}
