package stubs.login;

import static stubs.login.LoginHarness.awaitLog;

import org.junit.jupiter.api.Test;

/**
 * The launcher's own encryption: sam has no section in jts.ini, so on the plain port the launcher
 * first sets up its own channel with the stand-in (532, answered by 533) and sends its login
 * through it (534, which the stand-in decrypts), all on one plain connection.
 */
class OwnEncryptionLoginTest extends LoginJobTest {

    @Test
    void samLogsInThroughTheOwnEncryptedChannel() throws Exception {
        h.login("sam", "sam-pw");
        String plain = awaitLog("\\[(login#\\d+)\\] <- 38;532;").group(1);
        awaitLog("\\[" + plain + "\\] -> 38;533;");
        awaitLog("\\[" + plain + "\\] <- 38;521;sam;");
        awaitLog("\\[" + plain + "\\] sam logged in on connection");
    }
}
