package stubs.login;

import org.junit.jupiter.api.Test;

import obtator.jutils.WindowState;

/** Temporary security code from customer service: the launcher answers with its digest. */
class TemporaryCodeLoginTest extends LoginJobTest {

    @Test
    void theTemporaryCodeLogsIn() throws Exception {
        h.login("frank", "frank-pw");
        String code = logged("temporary security code (\\d+)");
        answer(prompt(WindowState.class, null), code, "OK");
        LoginHarness.awaitLog("frank logged in on connection");
    }
}
