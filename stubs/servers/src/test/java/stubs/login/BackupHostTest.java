package stubs.login;

import static stubs.login.LoginHarness.awaitLog;

import org.junit.jupiter.api.Test;

/** The server names a hot-backup host during the login and then drops the session: the login goes on there. */
class BackupHostTest {

    @Test
    void afterADropTheLoginGoesToTheBackupHost() throws Exception {
        LoginHarness h = LoginHarness.start();
        h.login("barry", "barry-pw");
        awaitLog("-> 38;527;127.0.0.1;" + (h.port + 2) + ";");
        awaitLog("the session of barry drops");
        awaitLog("login#\\d+/redirected\\] barry logged in");
    }
}
