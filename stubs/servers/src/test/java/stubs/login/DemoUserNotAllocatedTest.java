package stubs.login;

import static stubs.login.LoginHarness.awaitLog;
import static stubs.login.LoginHarness.click;
import static stubs.login.LoginHarness.windowTitled;

import org.junit.jupiter.api.Test;

/** No demo account can be allocated: the prompt to log in again, which logs in again or gives the window back. */
class DemoUserNotAllocatedTest {

    @Test
    void thePromptLogsInAgainOrGivesTheWindowBack() throws Exception {
        LoginHarness h = LoginHarness.start();
        h.login("nina", "nina-pw");
        awaitLog("-> 38;519;11;");
        click(windowTitled("You need to log in again."), "Log in again");
        awaitLog("<- 38;521;nina;");
        awaitLog("-> 38;519;11;");
        click(windowTitled("You need to log in again."), "Exit application");
        LoginHarness.await("a usable login window", h::loginUsable);
    }
}
