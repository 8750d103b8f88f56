package stubs.login;

import static stubs.login.LoginHarness.awaitLog;

import org.junit.jupiter.api.Test;

/** The server sends the login on to another port: the login goes on there and completes. */
class RedirectTest {

    @Test
    void aRedirectedLoginCompletesOnTheNewPort() throws Exception {
        LoginHarness h = LoginHarness.start();
        h.login("judy", "judy-pw");
        awaitLog("-> 38;524;127.0.0.1;" + (h.port + 2) + ";");
        awaitLog("login#\\d+/redirected\\] judy logged in");
    }
}
