package obtator.feature.telemetry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class TelemetryTest {

    /** The job: a login starts a record that takes the attempts and the outcome. */
    @Test
    void failedPasswordLoginIsRecorded() {
        Telemetry telemetry = Telemetry.getInstance();
        telemetry.onLogin("user1");
        LoginTelemetryRecord record = telemetry.loginTracker();
        record.onLoginAttempt(2);
        telemetry.report(0, false);

        assertSame(record, Telemetry.getCurrentRecord());
        assertEquals("user1", record.getUser());
        assertEquals(2, record.getLoginAttempt());
        assertFalse(record.isAuthenticated());
        assertEquals("wrong_pwd", record.getFailureReason());
    }

    /** The first record is kept, later ones roll over so at most three are held. */
    @Test
    void keepsFirstAndLatestRecords() {
        Telemetry telemetry = Telemetry.getInstance();
        for (int i = 0; i < 5; i++) {
            telemetry.onLogin("u" + i);
        }
        assertEquals(3, telemetry.getRecords().size());
        assertEquals("u4", telemetry.getRecords().get(2).getUser());
    }
}
