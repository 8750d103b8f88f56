package stubs.login;

import static stubs.login.LoginHarness.awaitLog;
import static stubs.login.LoginHarness.click;
import static stubs.login.LoginHarness.window;

import org.junit.jupiter.api.Test;

import obtator.jconnection.CompetitionDialog;

/** A competing login that may be read-only: the dialog switches the other session to read-only and this one goes on read-write. */
class ReadOnlyCompetitionTest {

    @Test
    void switchingTheOtherSessionToReadOnlyMakesThisOneReadWrite() throws Exception {
        LoginHarness h = LoginHarness.start("rita rita-pw none competing,readonly");
        h.login("rita", "rita-pw");
        awaitLog("-> 38;523;competitor=.*;rw=1;");
        click(window("the competing-session dialog", w -> w instanceof CompetitionDialog), "Switch it to read-only?");
        awaitLog("rita switches this session to read-write");
        awaitLog("rita goes on here; the session elsewhere is ended");
        LoginHarness.windowTitled("Stand-in application");
    }
}
